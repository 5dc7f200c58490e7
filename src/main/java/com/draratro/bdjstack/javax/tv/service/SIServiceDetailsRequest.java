package com.draratro.bdjstack.javax.tv.service;

import com.draratro.gemstack.javax.tv.service.SIAbstractRequest;
import com.draratro.gemstack.javax.tv.service.SIManagerImpl;
import javax.tv.locator.Locator;
import javax.tv.service.SIRequestor;

public class SIServiceDetailsRequest extends SIAbstractRequest
{
    public SIServiceDetailsRequest(SIManagerImpl manager, Locator locator, SIRequestor requestor) {
        super(manager, requestor);
        throw new UnsupportedOperationException();
    }
}
