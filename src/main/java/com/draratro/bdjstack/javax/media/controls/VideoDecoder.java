package com.draratro.bdjstack.javax.media.controls;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import org.havi.ui.HScreenPoint;

/**
 * The primary video decoder: which part of the decoded picture is shown (the clip region), and
 * where and how large it appears on the screen, in pixels of the current screen configuration.
 */
public class VideoDecoder
{
    /**
     * The part of the decoded picture that is shown, in the picture's pixels.
     */
    public native Rectangle getClipRegion();

    /**
     * Top-left corner of the video on the screen.
     */
    public native Point getPosition();

    /**
     * Size of the video on the screen.
     */
    public native Dimension getVideoSize();

    /**
     * Size of the decoded picture; null while no video is decoded.
     */
    public native Dimension getInputVideoSize();

    /**
     * Horizontal and vertical scaling from the clip region to the video on the screen.
     */
    public float[] getScalingFactors() {
        Rectangle clip = getClipRegion();
        Dimension size = getVideoSize();
        // Example: a 1920x1080 clip shown at 960x540 gives {0.5, 0.5}. A clip of zero width or
        // height gives an infinite or NaN factor, because float division does not throw.
        return new float[] { (float)size.width / (float)clip.width, (float)size.height / (float)clip.height };
    }

    /**
     * Shows the source part of the picture in the destination rectangle of the screen.
     */
    public boolean transform(Rectangle source, Rectangle dest) {
        return transform(source.x, source.y, source.width, source.height, dest.x, dest.y, dest.width, dest.height);
    }

    /**
     * Shows the clip region (the whole picture when null, taken as the size of the screen) scaled
     * by the factors, with its corner at the normalised screen position: scale 0.5 at (0.5, 0) on
     * 1920x1080 shows the picture as 960x540 at (960, 0).
     */
    public boolean transform(Rectangle clip, float hScale, float vScale, HScreenPoint position) {
        Dimension res = ((VideoSystem)VideoSystem.getInstance()).getPixelResolution();
        // Without a clip, the source is the whole screen resolution with its corner at the origin.
        Rectangle source = (clip != null) ? clip : new Rectangle(res);
        // The int casts truncate. Position 0.3333 on a 1920-pixel width gives x 639. The scales
        // multiply the source size, not the screen size.
        Rectangle dest = new Rectangle((int)(position.x * res.width), (int)(position.y * res.height),
                                       (int)(hScale * source.width), (int)(vScale * source.height));
        return transform(source, dest);
    }

    private native boolean transform(int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh);
}
