package org.bluray.media;

import javax.media.Control;

/**
 * Controls the secondary (picture in picture) video: the stream, its display and full screen
 * mode.
 */
public interface PiPControl extends Control
{
    int getCurrentStreamNumber();

    /**
     * Throws StreamNotAvailableException when no secondary video stream has that number.
     */
    void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;

    void setDisplay(boolean display);

    boolean getDisplay();

    void setFullScreen(boolean fullScreen);

    boolean getFullScreen();

    void addPiPStatusListener(PiPStatusListener listener);

    void removePiPStatusListener(PiPStatusListener listener);
}
