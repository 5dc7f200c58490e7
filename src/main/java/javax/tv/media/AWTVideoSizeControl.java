package javax.tv.media;

import java.awt.Dimension;

/**
 * Scales and positions video in the screen's AWT coordinates.
 */
public interface AWTVideoSizeControl extends javax.media.Control
{
    /**
     * Sizes are passed as AWTVideoSize, which copies its rectangles in and out.
     */
    AWTVideoSize getSize();

    AWTVideoSize getDefaultSize();

    Dimension getSourceVideoSize();

    boolean setSize(AWTVideoSize sz);

    AWTVideoSize checkSize(AWTVideoSize sz);
}
