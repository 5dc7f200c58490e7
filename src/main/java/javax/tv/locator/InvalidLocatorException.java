package javax.tv.locator;

public class InvalidLocatorException extends Exception
{
    public InvalidLocatorException(Locator locator) {
    }
}
