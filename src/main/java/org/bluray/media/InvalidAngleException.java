/*
 * Declared by AngleControl.selectAngle; it carries no message text.
 */
package org.bluray.media;

public class InvalidAngleException extends Exception
{
    public InvalidAngleException() {
    }
}
