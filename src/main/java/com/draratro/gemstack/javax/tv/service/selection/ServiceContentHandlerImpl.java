package com.draratro.gemstack.javax.tv.service.selection;

import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;

public class ServiceContentHandlerImpl implements javax.tv.service.selection.ServiceContentHandler
{
    public ServiceContentHandlerImpl() {
        throw new UnsupportedOperationException();
    }

    public Locator[] getServiceContentLocators() {
        throw new UnsupportedOperationException();
    }
}
