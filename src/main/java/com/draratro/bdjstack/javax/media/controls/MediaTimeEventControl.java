package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

public class MediaTimeEventControl
{
    public MediaTimeEventControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public void registerEvents(int playListId) {
        throw new UnsupportedOperationException();
    }

    public void postEvent(long position, long mediaTime) {
        throw new UnsupportedOperationException();
    }
}
