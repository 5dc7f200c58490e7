package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class SecondaryPanningControl
{
    public SecondaryPanningControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }
}
