package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * A piece of service information that a locator names.
 */
public interface SIElement extends SIRetrievable
{
    /**
     * The locator that names this element, as passed to SIManager.retrieveSIElement().
     */
    public Locator getLocator();
}
