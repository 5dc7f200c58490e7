package com.draratro.bdjstack.sound;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Attributes and place of one sound: channel configuration (1 mono, 3 stereo), sampling frequency
 * (1 48 kHz), bits per sample (1 16 bit), and offset and length of its sample data.
 *
 * A sound file is laid out like the disc's sound.bdmv, big-endian:
 * <pre>
 *   "BCLK" "0200"                 type indicator, version
 *   int  sound data start address
 *   int  extension data start address
 *   24 bytes reserved
 *   int  length of the index, byte reserved, byte number of sounds
 *   per sound: byte channel configuration (high 4 bits) | sampling frequency (low 4 bits),
 *              byte bits per sample (high 2 bits), int start of its data relative to the
 *              sound data, int length of its data
 * </pre>
 * A clip file holds one sound, the first.
 */
public class SoundIndex
{
    /**
     * These hold the raw codes from the file, not Hz or bit counts.
     */
    private int channelConfiguration;
    private int samplingFrequency;
    private int bitsPerSample;
    private int soundDataOffset;
    private int soundDataLength;

    public SoundIndex(int channelConfiguration, int samplingFrequency, int bitsPerSample,
                      int soundDataOffset, int soundDataLength) {
        this.channelConfiguration = channelConfiguration;
        this.samplingFrequency = samplingFrequency;
        this.bitsPerSample = bitsPerSample;
        this.soundDataOffset = soundDataOffset;
        this.soundDataLength = soundDataLength;
    }

    /**
     * Reads the header of a sound file and the index of its first sound. Returns null when the
     * stream is no sound file or holds no sound.
     */
    static SoundIndex read(DataInputStream in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        // Fewer than four bytes throw EOFException from readFully; any other type means no sound
        // file. ISO-8859-1 maps each byte to one char.
        if (!"BCLK".equals(new String(type, "ISO-8859-1"))) {
            return null;
        }
        // The version is not checked.
        in.skipBytes(4);                // version
        int dataStart = in.readInt();
        in.readInt();                   // extension data start address
        in.skipBytes(24);
        in.readInt();                   // index length
        // Reserved byte; the next one is the number of sounds.
        in.readUnsignedByte();
        // No sounds gives null. Of several sounds, only the first is read.
        if (in.readUnsignedByte() == 0) {
            return null;
        }
        int attr = in.readUnsignedByte();
        // Only the high two bits count, so 0x40 gives 1 (16 bit).
        int bits = in.readUnsignedByte() >> 6;
        int start = in.readInt();
        int length = in.readInt();
        // attr 0x31 gives configuration 3 (stereo) and frequency 1 (48 kHz). The offset becomes
        // relative to the file: data start 0x60 plus start 0x10 gives 0x70.
        return new SoundIndex(attr >> 4, attr & 0x0f, bits, dataStart + start, length);
    }

    public int getChannelConfiguration() {
        return channelConfiguration;
    }

    public int getSamplingFrequency() {
        return samplingFrequency;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    /** Offset of the sample data in the sound file. */
    public int getSoundDataOffset() {
        return soundDataOffset;
    }

    public int getSoundDataLength() {
        return soundDataLength;
    }
}
