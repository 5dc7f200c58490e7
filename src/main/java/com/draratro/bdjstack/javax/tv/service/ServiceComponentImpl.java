package com.draratro.bdjstack.javax.tv.service;

import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceComponent;

import org.bluray.net.BDLocator;

/**
 * A stream of a play item, named by a locator with one component tag ("A1:2" is primary audio
 * stream 2).
 */
public class ServiceComponentImpl implements ServiceComponent
{
    private Service service;
    private BDLocator locator;
    private String language;

    /**
     * The language is stored and returned as given.
     */
    ServiceComponentImpl(Service service, BDLocator locator, String language)
    {
        this.service = service;
        this.locator = locator;
        this.language = language;
    }

    public Locator getLocator()
    {
        return locator;
    }

    public String getAssociatedLanguage()
    {
        return language;
    }

    public Service getService()
    {
        return service;
    }

    public String toString()
    {
        return "ServiceComponent[" + locator + "]";
    }
}
