/*
 * Information request that always fails. Processing posts DATA_UNAVAILABLE as its result,
 * cancellation always reports success, and cleanup has nothing to release.
 */
package com.draratro.bdjstack.javax.tv.service;

import com.draratro.gemstack.javax.tv.service.SIAbstractRequest;

import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;

import org.davic.net.InvalidLocatorException;

public class UnavailableRequest extends SIAbstractRequest {
	public UnavailableRequest(ServiceImpl service, SIRequestor requestor) throws InvalidLocatorException {
		super(service.getManager(), requestor);
	}

	public void doProcess() {
		postResult(SIRequestFailureType.DATA_UNAVAILABLE);
	}

	public boolean doCancel() {
		return true;
	}

	public void doCleanup(int reason) {
	}
}
