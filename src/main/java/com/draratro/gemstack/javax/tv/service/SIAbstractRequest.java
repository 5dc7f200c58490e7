package com.draratro.gemstack.javax.tv.service;

import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;

public abstract class SIAbstractRequest implements javax.tv.service.SIRequest
{
    public SIAbstractRequest(SIManagerImpl manager, SIRequestor requestor) {
        throw new UnsupportedOperationException();
    }

    public void process() {
        throw new UnsupportedOperationException();
    }

    protected void postResult(SIRequestFailureType failure) {
        throw new UnsupportedOperationException();
    }
}
