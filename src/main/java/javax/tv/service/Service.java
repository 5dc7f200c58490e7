package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * A service: for BD-J, a title of the disc.
 */
public interface Service
{
    /**
     * Returns the name of the service, or an empty string when it has none.
     */
    public String getName();

    public Locator getLocator();

    /**
     * Services are compared by value, so equals and hashCode must agree.
     */
    public boolean equals(Object obj);

    public int hashCode();
}
