package com.draratro.gemstack.core;

public class CoreAppState
{
    public static int getState(CoreAppContext context) {
        throw new UnsupportedOperationException();
    }
}
