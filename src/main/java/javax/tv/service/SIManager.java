package javax.tv.service;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;

public abstract class SIManager
{
    protected SIManager() {
        throw new UnsupportedOperationException();
    }

    public static SIManager createInstance() {
        throw new UnsupportedOperationException();
    }

    public abstract Service getService(Locator locator) throws InvalidLocatorException;
}
