package com.draratro.bdjstack.javax.tv.service;

import com.draratro.gemstack.javax.tv.service.SIAbstractRequest;

import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;

import org.bluray.net.BDLocator;

/**
 * Retrieves the play item the service's locator names.
 */
public class PlayItemRequest extends SIAbstractRequest
{
    private ServiceImpl service;

    public PlayItemRequest(ServiceImpl service, SIRequestor requestor)
    {
        super(service.getManager(), requestor);
        this.service = service;
    }

    protected void doProcess()
    {
        BDLocator locator = service.getSourceLocator();
        if (!ServiceDetailsImpl.isOnDisc(locator))
        {
            postResult(SIRequestFailureType.DATA_UNAVAILABLE);
            return;
        }
        postResult(new SIRetrievable[] { new ServiceDetailsImpl(service, locator) });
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
