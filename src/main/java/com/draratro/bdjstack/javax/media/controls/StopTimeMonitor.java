package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class StopTimeMonitor
{
    public StopTimeMonitor(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public void dispose() {
        throw new UnsupportedOperationException();
    }

    public void stopAtTimeEvent() {
        throw new UnsupportedOperationException();
    }
}
