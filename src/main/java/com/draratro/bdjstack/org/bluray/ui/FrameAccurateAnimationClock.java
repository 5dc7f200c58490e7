package com.draratro.bdjstack.org.bluray.ui;

/**
 * Holds the media clock that frame accurate animations are timed against; the playback engine
 * sets itself as that clock when it is created.
 */
public class FrameAccurateAnimationClock
{
    private static FrameAccurateAnimationClock instance;
    private MediaClock mediaClock;

    private FrameAccurateAnimationClock() {
    }

    /**
     * Made on the first call. Being synchronized, concurrent callers all get the one instance.
     */
    public static synchronized FrameAccurateAnimationClock getInstance() {
        if (instance == null) {
            instance = new FrameAccurateAnimationClock();
        }
        return instance;
    }

    public synchronized void setMediaClock(MediaClock clock) {
        // Replaces any clock set before; passing null clears it.
        mediaClock = clock;
    }
}
