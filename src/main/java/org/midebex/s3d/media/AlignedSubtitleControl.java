package org.midebex.s3d.media;

import javax.media.Control;

/**
 * Aligns the subtitles of stereoscopic video and reports alignment changes.
 */
public interface AlignedSubtitleControl extends Control
{
    int getAlignedSubtitle();

    /**
     * Throws IllegalArgumentException for an alignment the control does not accept.
     */
    void setAlignedSubtitle(int alignment) throws IllegalArgumentException;

    void addAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener);

    void removeAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener);
}
