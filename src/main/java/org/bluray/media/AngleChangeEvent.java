package org.bluray.media;

import java.util.EventObject;

/**
 * Sent to AngleChangeListeners when the presented angle changes.
 */
public class AngleChangeEvent extends EventObject
{
    private int angle;

    /**
     * The angle is stored as given; getAngle returns it unchanged.
     */
    public AngleChangeEvent(Object source, int angle) {
        super(source);
        this.angle = angle;
    }

    /**
     * @return the angle now presented
     */
    public int getAngle() {
        return angle;
    }
}
