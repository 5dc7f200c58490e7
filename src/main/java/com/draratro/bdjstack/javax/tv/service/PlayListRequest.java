package com.draratro.bdjstack.javax.tv.service;

import com.draratro.gemstack.javax.tv.service.SIAbstractRequest;
import javax.tv.service.SIRequestor;

public class PlayListRequest extends SIAbstractRequest
{
    public PlayListRequest(ServiceImpl service, SIRequestor requestor) {
        super(service.getManager(), requestor);
        throw new UnsupportedOperationException();
    }
}
