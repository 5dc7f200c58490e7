package javax.tv.service.selection;

import javax.tv.locator.Locator;

public class InvalidServiceComponentException extends Exception
{
    public InvalidServiceComponentException(Locator component) {
    }
}
