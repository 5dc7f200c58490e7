package org.bluray.ti;

import javax.tv.locator.Locator;
import javax.tv.service.Service;

/**
 * A title of the disc, seen as a javax.tv service.
 */
public interface Title extends Service
{
    /**
     * Redeclared from Service; returns the title's locator.
     */
    public Locator getLocator();
}
