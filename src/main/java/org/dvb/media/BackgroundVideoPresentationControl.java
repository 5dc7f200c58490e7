package org.dvb.media;

/**
 * Places video shown on the video plane behind the graphics: clip region, scaling and position
 * together as a VideoTransformation.
 */
public interface BackgroundVideoPresentationControl extends javax.media.Control
{
    boolean setVideoTransformation(VideoTransformation transform);

    VideoTransformation getVideoTransformation();

    VideoTransformation getClosestMatch(VideoTransformation transform);
}
