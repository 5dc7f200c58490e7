package javax.tv.locator;

public class InvalidLocatorException extends Exception
{
    private Locator locator;

    public InvalidLocatorException(Locator locator) {
        super(locator == null ? null : locator.toExternalForm());
        this.locator = locator;
    }

    public Locator getInvalidLocator() {
        return locator;
    }
}
