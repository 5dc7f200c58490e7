package org.havi.ui;

public class HScreen
{
    public static HScreen getDefaultHScreen() {
        throw new UnsupportedOperationException();
    }

    public HBackgroundDevice getDefaultHBackgroundDevice() {
        throw new UnsupportedOperationException();
    }

    public HGraphicsDevice getDefaultHGraphicsDevice() {
        throw new UnsupportedOperationException();
    }

    public HVideoDevice getDefaultHVideoDevice() {
        throw new UnsupportedOperationException();
    }
}
