package com.draratro.bdjstack.javax.media.controls;

public class VideoFormatControl
{
    public VideoFormatControl() {
        throw new UnsupportedOperationException();
    }

    public static void videoFormatChanged(int decoder, int videoFormat) {
        throw new UnsupportedOperationException();
    }
}
