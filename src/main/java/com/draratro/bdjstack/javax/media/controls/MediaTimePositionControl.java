package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class MediaTimePositionControl
{
    public MediaTimePositionControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }
}
