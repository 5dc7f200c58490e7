/*
 * Declares what an application can do with service information: set its preferred language,
 * register interest in locators, query rating dimensions and transports, look up services, filter
 * service lists and request elements or details. createInstance() is the only factory here and
 * returns the stack's SIManagerImpl.
 */
package javax.tv.service;

import com.draratro.gemstack.javax.tv.service.SIManagerImpl;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

/**
 * The entry point of service information. Each call of createInstance() gives a new manager.
 */
public abstract class SIManager
{
    /**
     * Protected so that subclasses in any package can extend this class.
     */
    protected SIManager()
    {
    }

    public static SIManager createInstance()
    {
        // A new SIManagerImpl is built on every call; nothing is cached or shared.
        return new SIManagerImpl();
    }

    public abstract void setPreferredLanguage(String language);

    public abstract String getPreferredLanguage();

    public abstract void registerInterest(Locator locator, boolean active)
        throws InvalidLocatorException, SecurityException;

    public abstract String[] getSupportedDimensions();

    public abstract RatingDimension getRatingDimension(String name)
        throws SIException;

    public abstract Transport[] getTransports();

    /**
     * Unlike getService, this takes an SIRequestor and returns an SIRequest rather than the
     * element itself.
     */
    public abstract SIRequest retrieveSIElement(Locator locator, SIRequestor requestor)
        throws InvalidLocatorException, SecurityException;

    public abstract Service getService(Locator locator)
        throws InvalidLocatorException, SecurityException;

    public abstract SIRequest retrieveServiceDetails(Locator locator, SIRequestor requestor)
        throws InvalidLocatorException, SecurityException;

    public abstract SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor)
        throws InvalidLocatorException, SecurityException;

    /**
     * Unlike the locator-based methods, this declares no checked exceptions.
     */
    public abstract ServiceList filterServices(ServiceFilter filter);
}
