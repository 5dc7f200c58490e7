package com.draratro.bdjstack.core;

public class XletClassLoader
{
    public void reloadJarFile() {
        throw new UnsupportedOperationException();
    }
}
