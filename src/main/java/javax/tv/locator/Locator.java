package javax.tv.locator;

/**
 * Exceptions and permissions use toExternalForm() as their message and name.
 */
public interface Locator
{
    /** Returns the URL form of this locator. */
    public String toExternalForm();

    /** Returns the URL form of this locator, as toExternalForm() does. */
    public String toString();
}
