package com.draratro.bdjstack.sound;

public class SoundIndex
{
    public int getChannelConfiguration() {
        throw new UnsupportedOperationException();
    }

    public int getSamplingFrequency() {
        throw new UnsupportedOperationException();
    }

    public int getBitsPerSample() {
        throw new UnsupportedOperationException();
    }

    public int getSoundDataLength() {
        throw new UnsupportedOperationException();
    }
}
