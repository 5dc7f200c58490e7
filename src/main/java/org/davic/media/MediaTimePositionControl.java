package org.davic.media;

import javax.media.Time;

/**
 * Sets and reads the position of a player in its media.
 */
public interface MediaTimePositionControl extends javax.media.Control
{
    /**
     * Moves the player's position in its media to mediaTime.
     */
    public Time setMediaTimePosition(Time mediaTime);

    public Time getMediaTimePositon();
}
