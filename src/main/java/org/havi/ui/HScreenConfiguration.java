package org.havi.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Common part of the video, graphics and background configurations. The platform's
 * configurations give the pixel resolution and aspect ratio from their resolution codes; a
 * configuration covers the whole screen unless it says otherwise, and is progressive without
 * flicker filtering.
 */
public class HScreenConfiguration
{
    HScreenConfiguration() {
    }

    /**
     * Null here: only a configuration of a device has pixels.
     */
    public Dimension getPixelAspectRatio() {
        return null;
    }

    /**
     * Null here: only a configuration of a device has pixels.
     */
    public Dimension getPixelResolution() {
        return null;
    }

    public HScreenRectangle getScreenArea() {
        // A new rectangle on each call, so a caller may change it.
        return new HScreenRectangle(0.0f, 0.0f, 1.0f, 1.0f);
    }

    public boolean getInterlaced() {
        return false;
    }

    public boolean getFlickerFilter() {
        return false;
    }

    /**
     * Maps normalised screen coordinates to pixels of this configuration, relative to its screen
     * area: with area (0, 0, 1, 1) at 1920x1080, (0.5, 0.5, 0.25, 0.25) gives (960, 540, 480, 270).
     */
    Rectangle convertToDevicePixel(HScreenRectangle rect) {
        HScreenRectangle area = getScreenArea();
        Dimension res = getPixelResolution();

        // Needs a non-null getPixelResolution(), which this class never gives. Casts truncate:
        // 0.3333 of 1920 is 639.9, giving 639.
        return new Rectangle((int)((rect.x - area.x) * res.width / area.width),
                             (int)((rect.y - area.y) * res.height / area.height),
                             (int)(rect.width * res.width / area.width),
                             (int)(rect.height * res.height / area.height));
    }
}
