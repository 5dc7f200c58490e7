package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.StreamNotAvailableException;

public class PiPControl
{
    protected AbstractPlayer player;

    protected int selectNumber;

    public PiPControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public void setDisplay(boolean display) {
        throw new UnsupportedOperationException();
    }

    public boolean getDisplay() {
        throw new UnsupportedOperationException();
    }

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
        throw new UnsupportedOperationException();
    }

    public void reset() {
        throw new UnsupportedOperationException();
    }

    public void dispose() {
        throw new UnsupportedOperationException();
    }

    public static void postEvent(PiPStatusEvent event) {
        throw new UnsupportedOperationException();
    }
}
