package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.sound.SoundIndex;

import java.io.IOException;
import java.net.URL;

import javax.media.Time;

/**
 * The sound mixer as the file player uses it: sounds of the disc's sound.bdmv by id, sounds read
 * from a URL or a jar, start at a media time, and pause.
 */
public class SoundManager extends com.draratro.bdjstack.sound.SoundManager
{
    public SoundManager() {
        super();
    }

    /**
     * The index of a sound of the disc, or null when the disc has no sound of that id.
     */
    public SoundIndex getIndex(int soundId) {
        int[] attr = getSoundAttributes(soundId);
        if (attr == null) {
            return null;
        }
        // The native result must hold at least five values, which go to SoundIndex in the order
        // returned.
        return new SoundIndex(attr[0], attr[1], attr[2], attr[3], attr[4]);
    }

    public boolean load(int channel, int soundId, SoundIndex index) {
        return loadSound(channel, soundId);
    }

    public boolean load(int channel, URL url, SoundIndex index) {
        try {
            // A failure to open or read the URL is printed and returned as false instead of being
            // thrown.
            return load(channel, readSound(url.openStream()), index);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean load(int channel, int jarId, String path, SoundIndex index) {
        try {
            // A missing or unreadable jar entry ends the same way: the trace is printed and false
            // is returned.
            return load(channel, readSound(openSound(jarId, path)), index);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the channel at the media time.
     */
    public boolean start(int channel, Time mediaTime) {
        // The native side takes the media time in nanoseconds.
        return startChannelAt(channel, mediaTime.getNanoseconds());
    }

    /**
     * Pauses a playing channel, or resumes a paused one.
     */
    public boolean pause(int channel) {
        return pauseChannel(channel);
    }

    private native int[] getSoundAttributes(int soundId);
    private native boolean loadSound(int channel, int soundId);
    private native boolean startChannelAt(int channel, long nanoseconds);
    private native boolean pauseChannel(int channel);
}
