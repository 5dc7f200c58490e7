package org.bluray.media;

import javax.media.Control;

/**
 * Switches the mixer's processing of the audio metadata of the secondary audio on or off.
 */
public interface AudioMetadataControl extends Control
{
    /**
     * True turns the mixer's metadata processing on, false turns it off.
     */
    void setMetaDataProcessingOn(boolean on);

    boolean isMetaDataProcessingOn();
}
