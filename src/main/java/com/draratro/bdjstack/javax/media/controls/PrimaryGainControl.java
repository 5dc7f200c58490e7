package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class PrimaryGainControl
{
    public PrimaryGainControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }
}
