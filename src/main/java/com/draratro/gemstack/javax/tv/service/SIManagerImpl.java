/*
 * Resolves Blu-ray locators into service information for the JavaTV API. Every public entry point
 * rejects a null argument with NullPointerException and a non-BDLocator with
 * InvalidLocatorException. When a SecurityManager is installed, the entry points that accept a
 * BDLocator also check a ReadPermission for it. retrieveSIElement routes each locator to one
 * request type according to which of its title, playlist, play item and component fields are set
 * (-1 means unset). Each request wraps a ServiceImpl or the locator, runs process() at once and is
 * then returned, so the requestor may be called back before the caller holds the SIRequest.
 * filterServices builds one ServiceImpl per title in the Database.
 */
package com.draratro.gemstack.javax.tv.service;

import com.draratro.bdjstack.javax.tv.service.ComponentsRequest;
import com.draratro.bdjstack.javax.tv.service.PlayItemRequest;
import com.draratro.bdjstack.javax.tv.service.PlayListRequest;
import com.draratro.bdjstack.javax.tv.service.SIServiceDetailsRequest;
import com.draratro.bdjstack.javax.tv.service.ServiceImpl;
import com.draratro.bdjstack.javax.tv.service.UnavailableRequest;
import com.draratro.bdjstack.javax.tv.service.transport.TransportImpl;
import com.draratro.bdjstack.ti.Database;
import com.draratro.bdjstack.ti.Title;
import com.draratro.gemstack.javax.tv.service.navigation.ServiceListImpl;

import java.security.Permission;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.RatingDimension;
import javax.tv.service.ReadPermission;
import javax.tv.service.SIException;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

import org.bluray.net.BDLocator;

public class SIManagerImpl extends SIManager
{
    
    /////////////////////////////////////
    // instance variables and methods
    
    private String language;
    
    public void setPreferredLanguage ( String language )
    {
        // Any string is stored as given, including null; getPreferredLanguage returns it
        // unchanged.
        this.language = language;
    }
    
    public String getPreferredLanguage()
    {
        return language;
    }
    
    // MUST register an interest in all information for the service
    // If the application is not allowed to select the Service
    // the the application will not be allowed to register an interest
    public void registerInterest(Locator locator, boolean autoSelect)
    throws InvalidLocatorException, SecurityException
    {
        // The checks run in this order: null, then locator type, then permission. A non-BD locator
        // therefore fails before any security check, and autoSelect does not affect the outcome.
        if ( locator == null )
            throw new NullPointerException();
        
        if (! (locator instanceof BDLocator) )
            throw new InvalidLocatorException(locator);
        
        SecurityManager manager = System.getSecurityManager ();
        if (manager != null)
        {
            Permission perm = new ReadPermission(locator);
            manager.checkPermission(perm);
        }
    }
    
    /////////////////////////////////////////////////////////////
    // Rating Dimensions support ...
    // The Program Service Information gives a number of rating values
    // The dimensions are suposed to be different types of ratings ...
    
    private static String[][] supportedDimensions =
	{{"BD_ROM_PARENTAL_LOCK"},{"com.draratro.gemstack.javax.tv.service.BdRatingDimension"}};
    
    // Returns a list of dimension names supported by this implementation
    // Will always be at least of size == 1
    public String[] getSupportedDimensions()
    {
        // should never be null or zero length
        return supportedDimensions[0];
    }
    
    // short name for a supported dimension
    // If the requested dimension is not supported, then SIException is
    // thrown.
    public RatingDimension getRatingDimension ( String dimensionName )
    throws SIException
    {
        // The lookup matches the name exactly and is case-sensitive, so "bd_rom_parental_lock" is
        // not found and ends in SIException.
        if ( dimensionName == null )
            throw new NullPointerException();
	
        Object dimension = null;
        // Row 0 of supportedDimensions holds dimension names and row 1 holds class names at the
        // same index. A match at index i loads and instantiates the class named in
        // supportedDimensions[1][i] by reflection.
        for(int i=0;i <supportedDimensions[0].length; i++){
            if(supportedDimensions[0][i].equals(dimensionName)){
		try
		{
                    dimension = Class.forName(supportedDimensions[1][i]).newInstance() ;
		}
		catch (Throwable t)
		{
                    t.printStackTrace();
		}
                // If loading or instantiation failed, the catch leaves dimension null, so a
                // supported name can still return null instead of throwing.
                return (RatingDimension) dimension;
            }
        }
        // This is reached only when no name in row 0 matched. For example, "MPAA" misses index 0,
        // the only entry, and ends here.
        throw new SIException( "Rating dimension " + dimensionName + " not supported");
    }
    
    /////////////////////////////////////////////////////////////
    // Transport support...
    // onlyy one definition for BD-J
    
    public Transport[] getTransports()
    {
        // A new TransportImpl is created on each call, so two calls return arrays whose elements
        // are not the same object.
        return new Transport[] { new TransportImpl() };
    }
    
    /////////////////////////////////////////////////////////////
    // Request support
    
    // retrieve PlayListRequest ...
    private SIRequest retrievePlayList(Locator locator, SIRequestor requester)
    throws InvalidLocatorException
    {
        // ServiceImpl signals a bad locator with the DAVIC exception, which is converted here into
        // the JavaTV InvalidLocatorException that this interface declares.
        try
        {
            SIAbstractRequest work = new PlayListRequest(new ServiceImpl(this, locator) , requester);
            work.process();
            return work;
        }
        catch (org.davic.net.InvalidLocatorException e)
        {
            throw new InvalidLocatorException(locator);
        }
    }
    
    // retrieve PlayItemRequest ...
    private SIRequest retrievePlayItem(Locator locator, SIRequestor requester)
    throws InvalidLocatorException
    {
        try
        {
            // This has the same build, process and convert steps as retrievePlayList, but the
            // request type is PlayItemRequest.
            SIAbstractRequest work = new PlayItemRequest(new ServiceImpl(this, locator) , requester);
            work.process();
            return work;
        }
        catch (org.davic.net.InvalidLocatorException e)
        {
            throw new InvalidLocatorException(locator);
        }
    }
    
    // retrieve ComponentsRequest
    private SIRequest retrieveComponents(Locator locator, SIRequestor requester)
    throws InvalidLocatorException
    {
        try
        {
            // This has the same pattern, with the component tags of the locator left for
            // ComponentsRequest to interpret.
            SIAbstractRequest work = new ComponentsRequest(new ServiceImpl(this, locator) , requester);
            work.process();
            return work;
        }
        catch (org.davic.net.InvalidLocatorException e)
        {
            throw new InvalidLocatorException(locator);
        }
    }
    
    // retrieve UnavailableRequest
    private SIRequest unavailableRequest(Locator locator, SIRequestor requester)
    throws InvalidLocatorException
    {
        try
        {
            // This is used when the Database reports that the playlist version check failed. The
            // requestor is still served, through an UnavailableRequest, instead of getting an
            // exception.
            SIAbstractRequest work = new UnavailableRequest(new ServiceImpl(this, locator) , requester);
            work.process();
            return work;
        }
        catch (org.davic.net.InvalidLocatorException e)
        {
            throw new InvalidLocatorException(locator);
        }
    }
    
    // Retrieve SI element(s) specified by the locator
    // Once the request has been processed, the requestor is
    // called back through the returned SIRequest
    public SIRequest retrieveSIElement(Locator locator, SIRequestor requestor)
    throws InvalidLocatorException, SecurityException
    {
        if (locator == null || requestor == null )
            throw new NullPointerException();
        
        if ( ! (locator instanceof BDLocator) )
            throw new InvalidLocatorException(locator);
        
	SecurityManager sm = System.getSecurityManager ();
	if (sm != null)
        {
            Permission perm = new ReadPermission(locator);
            sm.checkPermission(perm);
        }
	
        // Routing by which locator fields are not -1: title 1 with playlist -1 goes to service
        // details. Playlist 5 with item -1 goes to PlayListRequest, whatever the title is.
        // Playlist 5 with item 2 goes to PlayItemRequest, or to ComponentsRequest when component
        // tags are present.
        if( ( ((BDLocator)locator).getTitleNumber() != -1) && ((BDLocator)locator).getPlayListId() == -1 )
        {
            // ServiceDetailsRequest
            return retrieveServiceDetails(locator, requestor);
        }
        else if( ((BDLocator)locator).getPlayListId() != -1)
        {
            // A playlist without a play item is served directly, with no version check.
            if( ((BDLocator)locator).getPlayItemId() == -1)
            {
                // PlayListRequest
                return retrievePlayList(locator, requestor);
            }
            else
            {
                // Both branches below check the playlist version before answering, so a stale
                // playlist never reaches PlayItemRequest or ComponentsRequest.
                if( ((BDLocator)locator).getComponentTags() == null)
                {
                    // PlayItemRequest
                    if(! Database.getDatabase().checkPlayListVersion(((BDLocator)locator).getPlayListId()) )
                    {
                        // UnavailableRequest
                        return unavailableRequest(locator, requestor);
                    }
                    return retrievePlayItem(locator, requestor);
                }
                else
                {
                    // ComponentsRequest
                    if(! Database.getDatabase().checkPlayListVersion(((BDLocator)locator).getPlayListId()) )
                    {
                        // UnavailableRequest
                        return unavailableRequest(locator, requestor);
                    }
                    return retrieveComponents(locator, requestor);
                }
            }
        }
        else
        {
            // This is reached when both the title and the playlist are -1, since such a locator
            // names nothing that can be looked up.
            throw new InvalidLocatorException(locator);
        }
    }
    
    // Retrieve Service object specified by the locator
    public Service getService(Locator locator)
    throws InvalidLocatorException, SecurityException
    {
        if (locator == null)
            throw new NullPointerException("SIManagerImpl.getService: loc==null");
	
        // Unlike retrieveSIElement, this requires a title number, so a locator that carries only a
        // playlist is rejected here.
        if( (! (locator instanceof BDLocator)) || ((BDLocator)locator).getTitleNumber() == -1)
        {
            throw new InvalidLocatorException(locator);
        }
	
	SecurityManager sm = System.getSecurityManager ();
	if (sm != null)
	{
            Permission perm = new ReadPermission(locator);
            sm.checkPermission(perm);
        }
        try
        {
            // A new ServiceImpl is built on each call, and nothing is cached between calls.
            return new ServiceImpl(this, locator);
        }
        catch (org.davic.net.InvalidLocatorException e)
        {
            throw new InvalidLocatorException(locator);
        }
        
    }
    
    // Retrieves ServiceDetails object specified by the locator
    public SIRequest retrieveServiceDetails(Locator locator, SIRequestor requestor)
    throws InvalidLocatorException, SecurityException
    {
        if ( locator == null || requestor == null )
            throw new NullPointerException();
        
        // When called from retrieveSIElement, the null, type and permission checks run a second
        // time. They are also needed because the method is public.
        if ( ! (locator instanceof BDLocator) || ((BDLocator)locator).getTitleNumber() == -1)
            throw new InvalidLocatorException(locator);
        
	SecurityManager sm = System.getSecurityManager ();
	if (sm != null)
	{
            Permission perm = new ReadPermission(locator);
            sm.checkPermission(perm);
        }
	
        // Unlike the other request types, this one is given the manager and the raw locator rather
        // than a ServiceImpl.
        SIAbstractRequest request = new SIServiceDetailsRequest(this, locator, requestor);
        request.process();
        return request;
    }
    
    // Retrieves ProgramEvent object specified by the locator
    public SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor)
    throws InvalidLocatorException, SecurityException
    {
        // The null check comes first, so null arguments give NullPointerException rather than
        // InvalidLocatorException.
        if ( locator == null || requestor == null )
            throw new NullPointerException();
        
        // there are no locators for ProgEvents
        throw new InvalidLocatorException(locator);
    }
    
    /////////////////////////////////////////////////////////////
    
    public ServiceList filterServices ( ServiceFilter filter )
    {
        // There is one Service per title, in the order that Database.getTitles returns them.
        Title[] titles = Database.getDatabase().getTitles();
        ServiceImpl[] services = new ServiceImpl[titles.length];
        try
        {
            for(int i=0;i<titles.length;i++){
                services[i] = new ServiceImpl(this, titles[i]);
            }
        }
        catch(org.davic.net.InvalidLocatorException e)
        {
            // A failure on any title discards the services already built and returns an empty
            // list.
            e.printStackTrace();
            return new ServiceListImpl(0);
        }

		// A null filter means that no filtering is done, and every title's service is returned.
		if (filter == null) {
			return new ServiceListImpl(services);
		}

        // The capacity covers every service, but only services that the filter accepts are added,
        // so the list may end up shorter.
        ServiceListImpl list = new ServiceListImpl(services.length);
        for(int i=0;i<services.length;i++){
            if(filter.accept(services[i])){
                list.addService(services[i]);
            }
        }
        return list;
    }
}
