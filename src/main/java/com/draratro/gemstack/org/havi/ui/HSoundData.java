package com.draratro.gemstack.org.havi.ui;

/**
 * A loaded sound clip: either its bytes, or the id under which the sound manager holds it (-1 for
 * none).
 */
public class HSoundData
{
    private byte[] data;
    private int id;

    public HSoundData(byte[] data) {
        this.data = data;
        // -1 marks a clip held as bytes.
        this.id = -1;
    }

    public HSoundData(int id) {
        // No bytes are kept; the sound is known only by its id.
        this.data = null;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }
}
