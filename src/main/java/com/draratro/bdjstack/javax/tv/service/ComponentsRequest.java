package com.draratro.bdjstack.javax.tv.service;

import com.draratro.gemstack.javax.tv.service.SIAbstractRequest;
import javax.tv.service.SIRequestor;

public class ComponentsRequest extends SIAbstractRequest
{
    public ComponentsRequest(ServiceImpl service, SIRequestor requestor) {
        super(service.getManager(), requestor);
        throw new UnsupportedOperationException();
    }
}
