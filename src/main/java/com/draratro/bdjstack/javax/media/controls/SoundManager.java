package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.sound.SoundIndex;
import java.net.URL;
import javax.media.Time;

public class SoundManager extends com.draratro.bdjstack.sound.SoundManager
{
    public SoundIndex getIndex(int soundId) {
        throw new UnsupportedOperationException();
    }

    public boolean load(int channel, int soundId, SoundIndex index) {
        throw new UnsupportedOperationException();
    }

    public boolean load(int channel, URL url, SoundIndex index) {
        throw new UnsupportedOperationException();
    }

    public boolean load(int channel, int jarId, String path, SoundIndex index) {
        throw new UnsupportedOperationException();
    }

    public boolean start(int channel, Time mediaTime) {
        throw new UnsupportedOperationException();
    }

    public boolean pause(int channel) {
        throw new UnsupportedOperationException();
    }
}
