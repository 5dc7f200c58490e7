package com.draratro.bdjstack.sound;

import java.io.DataInputStream;
import java.io.IOException;

public class SoundManager
{
    public static SoundManager getInstance() {
        throw new UnsupportedOperationException();
    }

    public SoundIndex getIndex(int jarId, String path) throws IOException {
        throw new UnsupportedOperationException();
    }

    public SoundIndex getIndex(byte[] data) {
        throw new UnsupportedOperationException();
    }

    public SoundIndex getIndex(DataInputStream in) {
        throw new UnsupportedOperationException();
    }

    public int alloc(int jarId, String path, SoundIndex index) {
        throw new UnsupportedOperationException();
    }

    public void free(int id) {
        throw new UnsupportedOperationException();
    }

    public int reserve(Object client, boolean stereo) {
        throw new UnsupportedOperationException();
    }

    public void release(Object client) {
        throw new UnsupportedOperationException();
    }

    public boolean load(int channel, byte[] data, SoundIndex index) {
        throw new UnsupportedOperationException();
    }

    public void bind(int channel, int offset, int id) {
        throw new UnsupportedOperationException();
    }

    public void unbind(int channel) {
        throw new UnsupportedOperationException();
    }

    public void unload(int channel) {
        throw new UnsupportedOperationException();
    }

    public boolean start(int channel) {
        throw new UnsupportedOperationException();
    }

    public boolean stop(int channel) {
        throw new UnsupportedOperationException();
    }

    public void resetGain(int channel) {
        throw new UnsupportedOperationException();
    }
}
