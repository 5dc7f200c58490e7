package org.havi.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

public class HScreenConfiguration
{
    public Dimension getPixelAspectRatio() {
        throw new UnsupportedOperationException();
    }

    public Dimension getPixelResolution() {
        throw new UnsupportedOperationException();
    }

    public HScreenRectangle getScreenArea() {
        throw new UnsupportedOperationException();
    }

    public boolean getInterlaced() {
        throw new UnsupportedOperationException();
    }

    public boolean getFlickerFilter() {
        throw new UnsupportedOperationException();
    }

    Rectangle convertToDevicePixel(HScreenRectangle rect) {
        throw new UnsupportedOperationException();
    }
}
