package org.bluray.media;

import javax.media.Control;

/**
 * Positions a sound in the loudspeaker field: -1.0 is left (rear), 1.0 right (front).
 */
public interface PanningControl extends Control
{
    void setLeftRight(float leftRight);

    float getLeftRight();

    void setFrontRear(float frontRear);

    float getFrontRear();

    /**
     * Sets both axes in one call, each from -1.0 to 1.0.
     */
    void setPosition(float leftRight, float frontRear);
}
