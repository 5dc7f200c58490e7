package com.draratro.bdjstack.javax.media.controls;

public class GainControl implements javax.media.GainControl
{
    public GainControl() {
        throw new UnsupportedOperationException();
    }

    public void setChannel(int channel) {
        throw new UnsupportedOperationException();
    }

    public void setMute(boolean mute) {
        throw new UnsupportedOperationException();
    }

    public boolean getMute() {
        throw new UnsupportedOperationException();
    }

    public float setDB(float gain) {
        throw new UnsupportedOperationException();
    }

    public float getDB() {
        throw new UnsupportedOperationException();
    }

    public float setLevel(float level) {
        throw new UnsupportedOperationException();
    }

    public float getLevel() {
        throw new UnsupportedOperationException();
    }

    public void addGainChangeListener(javax.media.GainChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    public void removeGainChangeListener(javax.media.GainChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    public java.awt.Component getControlComponent() {
        throw new UnsupportedOperationException();
    }
}
