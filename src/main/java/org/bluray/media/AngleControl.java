package org.bluray.media;

import javax.media.Control;

/**
 * Selects the angle of a multi-angle playlist and reports angle changes.
 */
public interface AngleControl extends Control
{
    int getAvailableAngles();

    int getCurrentAngle();

    /**
     * An angle that is not available raises InvalidAngleException.
     */
    void selectAngle(int angle) throws InvalidAngleException;

    void selectDefaultAngle();

    void addAngleChangeListener(AngleChangeListener listener);

    void removeAngleChangeListener(AngleChangeListener listener);
}
