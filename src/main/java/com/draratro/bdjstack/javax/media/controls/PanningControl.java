package com.draratro.bdjstack.javax.media.controls;

public class PanningControl
{
    public PanningControl() {
        throw new UnsupportedOperationException();
    }

    public void setChannel(int channel) {
        throw new UnsupportedOperationException();
    }
}
