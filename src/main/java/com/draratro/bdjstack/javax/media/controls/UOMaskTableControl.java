package com.draratro.bdjstack.javax.media.controls;

public class UOMaskTableControl
{
    public UOMaskTableControl() {
        throw new UnsupportedOperationException();
    }

    public static void postEvent(Object event) {
        throw new UnsupportedOperationException();
    }
}
