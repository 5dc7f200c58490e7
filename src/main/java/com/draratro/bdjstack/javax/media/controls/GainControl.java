package com.draratro.bdjstack.javax.media.controls;

public class GainControl
{
    public GainControl() {
        throw new UnsupportedOperationException();
    }

    public void setChannel(int channel) {
        throw new UnsupportedOperationException();
    }
}
