package org.dvb.lang;

class ByteBuffer
{
    public ByteBuffer() {
        throw new UnsupportedOperationException();
    }

    public void add(byte[] data, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    public byte[] reset() {
        throw new UnsupportedOperationException();
    }
}
