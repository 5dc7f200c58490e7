/*
 * Video-format queries and listener registration. The decoded video and the display use separate
 * codes for their aspect ratios, so 4:3 is 2 for the video but 1 for the display. Listeners
 * receive VideoFormatEvent subclasses such as AspectRatioChangedEvent.
 */
package org.dvb.media;

/**
 * The format of the decoded video and of the display, and listeners for their changes.
 */
public interface VideoFormatControl extends javax.media.Control
{
    public static final int ASPECT_RATIO_UNKNOWN = -1;
    public static final int ASPECT_RATIO_4_3 = 2;
    public static final int ASPECT_RATIO_16_9 = 3;

    /**
     * Display codes run one lower than the video codes above, so the two sets must not be mixed.
     */
    public static final int DISPLAY_ASPECT_RATIO_UNKNOWN = -1;
    public static final int DISPLAY_ASPECT_RATIO_4_3 = 1;
    public static final int DISPLAY_ASPECT_RATIO_16_9 = 2;

    /**
     * Only the unknown and none conversion codes are defined here.
     */
    public static final int DFC_PROCESSING_UNKNOWN = -1;
    public static final int DFC_PROCESSING_NONE = 0;

    public int getAspectRatio();

    public int getActiveFormatDefinition();

    public int getDecoderFormatConversion();

    public VideoTransformation getVideoTransformation(int dfc);

    public int getDisplayAspectRatio();

    public boolean isPlatform();

    public void addVideoFormatListener(VideoFormatListener l);

    public void removeVideoFormatListener(VideoFormatListener l);
}
