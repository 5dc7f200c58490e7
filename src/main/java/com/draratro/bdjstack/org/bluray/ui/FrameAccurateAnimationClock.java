package com.draratro.bdjstack.org.bluray.ui;

public class FrameAccurateAnimationClock
{
    public static FrameAccurateAnimationClock getInstance() {
        throw new UnsupportedOperationException();
    }

    public void setMediaClock(MediaClock clock) {
        throw new UnsupportedOperationException();
    }
}
