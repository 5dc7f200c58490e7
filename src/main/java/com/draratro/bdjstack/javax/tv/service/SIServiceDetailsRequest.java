/*
 * Runs as an SI request: doProcess looks the locator's title up in the disc database, wraps it in
 * one ServiceImpl and posts an array of details built from it, or posts DATA_UNAVAILABLE.
 * Cancelling always reports success and cleanup does nothing.
 */
package com.draratro.bdjstack.javax.tv.service;

import com.draratro.bdjstack.ti.Database;
import com.draratro.bdjstack.ti.Title;
import com.draratro.gemstack.javax.tv.service.SIAbstractRequest;
import com.draratro.gemstack.javax.tv.service.SIManagerImpl;

import javax.tv.locator.Locator;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * Retrieves the details of the title the locator names (on this disc, or of no disc): one
 * ServiceDetails for each of its playlists, in the title's order.
 */
public class SIServiceDetailsRequest extends SIAbstractRequest
{
    private BDLocator locator;

    public SIServiceDetailsRequest(SIManagerImpl manager, Locator locator, SIRequestor requestor)
    {
        super(manager, requestor);
        // The cast throws ClassCastException right here when the locator is not a BDLocator.
        this.locator = (BDLocator)locator;
    }

    protected void doProcess()
    {
        Database db = Database.getDatabase();
        Title title = db.getTitle(locator.getTitleNumber());
        // A locator with no disc id passes this check; a disc id is compared with the database's
        // without regard to case.
        if (title == null
            || (locator.getDiscId() != null && !locator.getDiscId().equalsIgnoreCase(db.getDiscId())))
        {
            postResult(SIRequestFailureType.DATA_UNAVAILABLE);
            return;
        }
        int[] playLists = title.getPlayLists();
        SIRetrievable[] result = new SIRetrievable[playLists.length];
        try
        {
            // All details share this one service, and any InvalidLocatorException drops the partly
            // filled array and posts failure instead.
            ServiceImpl service = new ServiceImpl(getManager(), title);
            for (int i = 0; i < playLists.length; i++)
            {
                // Each locator carries the database's disc id even when the request's had none;
                // title 3 with playlists {5, 7} gives (disc, 3, 5) then (disc, 3, 7).
                result[i] = new ServiceDetailsImpl(service,
                    new BDLocator(db.getDiscId(), title.getNumber(), playLists[i]));
            }
        }
        catch (InvalidLocatorException e)
        {
            postResult(SIRequestFailureType.DATA_UNAVAILABLE);
            return;
        }
        // A title without playlists posts an empty array as a success.
        postResult(result);
    }

    /**
     * The disc is read at once, so nothing is left pending.
     */
    protected boolean doCancel()
    {
        return true;
    }

    protected void doCleanup(int reason)
    {
    }
}
