package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class OverallGainControl implements javax.media.GainControl
{
    public OverallGainControl(AbstractPlayer player) {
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
