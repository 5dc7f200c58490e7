package com.draratro.bdjstack.javax.tv.service;

import javax.tv.service.SIRequestor;

/**
 * Retrieves the play item the service's locator names: its details, read as a playlist's are.
 */
public class PlayItemRequest extends PlayListRequest
{
    /**
     * The play item's details are built from the full service locator, the same way as for a
     * playlist.
     */
    public PlayItemRequest(ServiceImpl service, SIRequestor requestor)
    {
        super(service, requestor);
    }
}
