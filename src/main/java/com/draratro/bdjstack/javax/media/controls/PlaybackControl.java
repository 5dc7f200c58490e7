package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class PlaybackControl
{
    public PlaybackControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public static void postEvent(Object event) {
        throw new UnsupportedOperationException();
    }
}
