package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class PlayListChangeControl
{
    public PlayListChangeControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public int getPlayListId() {
        throw new UnsupportedOperationException();
    }

    public int getPlayItemId() {
        throw new UnsupportedOperationException();
    }

    public int getPlayMarkId() {
        throw new UnsupportedOperationException();
    }
}
