/*
 * Callback receiving each change of the stereoscopic subtitle alignment.
 */
package org.midebex.s3d.media;

public interface AlignedSubtitleChangeListener
{
    void alignedSubtitleChange(AlignedSubtitleChangeEvent event);
}
