package com.draratro.bdjstack.javax.tv.service;

import com.draratro.bdjstack.ti.Title;
import com.draratro.gemstack.javax.tv.service.SIManagerImpl;
import org.davic.net.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;

public class ServiceImpl implements javax.tv.service.Service
{
    public ServiceImpl(SIManagerImpl manager, Locator locator) throws InvalidLocatorException {
        throw new UnsupportedOperationException();
    }

    public ServiceImpl(SIManagerImpl manager, Title title) throws InvalidLocatorException {
        throw new UnsupportedOperationException();
    }

    public SIManagerImpl getManager() {
        throw new UnsupportedOperationException();
    }

    public Locator getLocator() {
        throw new UnsupportedOperationException();
    }
}
