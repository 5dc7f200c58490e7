/*
 * Registered on an AngleControl; angleChange reports the newly presented angle.
 */
package org.bluray.media;

public interface AngleChangeListener
{
    void angleChange(AngleChangeEvent event);
}
