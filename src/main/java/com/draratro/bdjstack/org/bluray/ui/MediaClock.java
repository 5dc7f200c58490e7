package com.draratro.bdjstack.org.bluray.ui;

/**
 * The clock of the video being presented, which frame accurate animations follow.
 */
public interface MediaClock
{
    public boolean isStarted();

    public long getMediaNanoseconds();

    public float getFrameRate(boolean pip);
}
