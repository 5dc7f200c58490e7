package com.draratro.mhpstack.mhpsupport.appsupport;

public class AppObject
{
    public void registerCleanup() {
        throw new UnsupportedOperationException();
    }
}
