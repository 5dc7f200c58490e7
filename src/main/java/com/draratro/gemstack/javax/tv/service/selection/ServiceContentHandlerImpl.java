package com.draratro.gemstack.javax.tv.service.selection;

import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;

/**
 * The handler of the part of a service that is not a stream: its applications. No component
 * locator names that part, so the handler reports no locators.
 */
public class ServiceContentHandlerImpl implements ServiceContentHandler
{
    public ServiceContentHandlerImpl()
    {
    }

    public Locator[] getServiceContentLocators()
    {
        // A new empty array on each call; never null.
        return new Locator[0];
    }
}
