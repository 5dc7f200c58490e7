package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;
import javax.media.Time;
import javax.media.TimeBase;

public class PlayListTimeBase implements javax.media.TimeBase
{
    public PlayListTimeBase() {
        throw new UnsupportedOperationException();
    }

    public static void setClock(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public Time getTime() {
        throw new UnsupportedOperationException();
    }

    public long getNanoseconds() {
        throw new UnsupportedOperationException();
    }
}
