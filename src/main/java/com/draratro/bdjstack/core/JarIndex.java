package com.draratro.bdjstack.core;

import java.util.LinkedList;
import java.util.jar.JarFile;

public class JarIndex
{
    public static JarIndex getJarIndex(JarFile jar) {
        throw new UnsupportedOperationException();
    }

    public String[] getJarFiles() {
        throw new UnsupportedOperationException();
    }

    public LinkedList get(String name) {
        throw new UnsupportedOperationException();
    }

    public void merge(JarIndex to, String path) {
        throw new UnsupportedOperationException();
    }
}
