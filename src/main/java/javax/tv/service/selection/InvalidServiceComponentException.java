package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Thrown when a component locator cannot be presented, e.g. when several components do not
 * belong to the same service.
 */
public class InvalidServiceComponentException extends Exception
{
    public InvalidServiceComponentException(Locator component)
    {
        // The message is the locator's external form, or null without a locator.
        super(component == null ? null : component.toExternalForm());
    }
}
