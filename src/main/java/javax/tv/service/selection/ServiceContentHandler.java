package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Presents some of the components of a selected service.
 */
public interface ServiceContentHandler
{
    /**
     * Returns the locators of the components this handler presents.
     */
    public Locator[] getServiceContentLocators();
}
