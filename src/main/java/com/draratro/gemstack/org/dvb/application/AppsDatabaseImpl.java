package com.draratro.gemstack.org.dvb.application;

public class AppsDatabaseImpl
{
    public static void waitNewAppsDatabaseEvent(int interval, int timeout) {
        throw new UnsupportedOperationException();
    }
}
