package com.draratro.gemstack.org.havi.ui;

public class HSoundData
{
    public HSoundData(byte[] data) {
        throw new UnsupportedOperationException();
    }

    public HSoundData(int id) {
        throw new UnsupportedOperationException();
    }

    public int getId() {
        throw new UnsupportedOperationException();
    }

    public byte[] getData() {
        throw new UnsupportedOperationException();
    }
}
