package org.dvb.lang;

/**
 * A growing byte array: chunks are appended with add() and reset() hands back everything added so
 * far, leaving the buffer empty.
 */
class ByteBuffer
{
    private byte[] data;
    private int length;

    public ByteBuffer() {
        data = new byte[1024];
        length = 0;
    }

    public void add(byte[] bytes, int offset, int count) {
        if (length + count > data.length) {
            // Doubles, or fits a larger chunk exactly: 1000 held in 1024 plus 3000 added gives
            // 4000.
            byte[] grown = new byte[Math.max(data.length * 2, length + count)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
    }

    public byte[] reset() {
        // The grown capacity survives the reset.
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        length = 0;
        return result;
    }
}
