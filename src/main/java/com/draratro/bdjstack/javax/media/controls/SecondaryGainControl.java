package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class SecondaryGainControl
{
    public SecondaryGainControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }
}
