/*
 * Signals a bad locator, using its external form as the message.
 */
package javax.tv.locator;

public class InvalidLocatorException extends Exception
{
    public InvalidLocatorException(Locator locator) {
        super(locator == null ? null : locator.toExternalForm());
    }
}
