/*
 * Interface only: an implementation adds to the service's media selection control one call that
 * switches to the components a locator picks out.
 */
package org.dvb.media;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectControl;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

/**
 * Selects the components a locator names within the presented service.
 */
public interface DVBMediaSelectControl extends MediaSelectControl
{
    /**
     * Throws if the locator is invalid, names no usable component, or the player lacks resources.
     */
    void selectServiceMediaComponents(Locator locator)
        throws InvalidLocatorException, InvalidServiceComponentException,
               InsufficientResourcesException;
}
