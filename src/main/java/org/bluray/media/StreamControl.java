package org.bluray.media;

import javax.media.Control;

/**
 * Selects one of the streams of a kind (audio, subtitles) by its stream number.
 */
public interface StreamControl extends Control
{
    int[] listAvailableStreamNumbers();

    int getCurrentStreamNumber();

    /**
     * Pick from listAvailableStreamNumbers; others throw StreamNotAvailableException.
     */
    void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;
}
