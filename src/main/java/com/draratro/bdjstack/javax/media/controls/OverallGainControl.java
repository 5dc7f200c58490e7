package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class OverallGainControl
{
    public OverallGainControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }
}
