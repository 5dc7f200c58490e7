package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class PrimaryAudioControl
{
    public PrimaryAudioControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public int getStreamNumber() {
        throw new UnsupportedOperationException();
    }

    public int getCurrentStreamNumber() {
        throw new UnsupportedOperationException();
    }

    public String getStreamLanguage() {
        throw new UnsupportedOperationException();
    }

    public String getCurrentLanguage() {
        throw new UnsupportedOperationException();
    }

    public void clearStreamNumber() {
        throw new UnsupportedOperationException();
    }
}
