package com.draratro.gemstack.javax.tv.service;

import com.draratro.mhpstack.mhpsupport.appsupport.AppObject;

import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;

/**
 * A request of service information. A subclass does the work in doProcess() and hands the outcome
 * to postResult(); the requestor is notified once, by the first outcome (or by cancel()).
 */
public abstract class SIAbstractRequest extends AppObject implements SIRequest
{
    private SIManagerImpl manager;
    private SIRequestor requestor;
    private boolean done = false;

    public SIAbstractRequest(SIManagerImpl manager, SIRequestor requestor)
    {
        this.manager = manager;
        this.requestor = requestor;
    }

    protected SIManagerImpl getManager()
    {
        return manager;
    }

    /**
     * Runs the request. A request still pending afterwards is cleaned up with the application
     * that made it.
     */
    public void process()
    {
        doProcess();
        // A request finished inside doProcess() is done here and registers no cleanup; only one
        // still pending does.
        synchronized (this)
        {
            if (done)
                return;
        }
        registerCleanup();
    }

    public boolean cancel()
    {
        SIRequestor r;
        synchronized (this)
        {
            // doCancel() runs under the lock, so a postResult() from another thread cannot finish
            // the request between the check and finish().
            if (done || !doCancel())
                return false;
            r = finish();
        }
        // Notified outside the lock, so the requestor's callback never runs holding the request's
        // lock.
        r.notifyFailure(SIRequestFailureType.CANCELED);
        return true;
    }

    public void cleanup(int reason)
    {
        synchronized (this)
        {
            if (done)
                return;
            // On cleanup the requestor is dropped without being notified.
            finish();
        }
        doCleanup(reason);
    }

    protected void postResult(SIRetrievable[] result)
    {
        // After cancel, cleanup or an earlier result, finish() returns null and nobody is
        // notified.
        SIRequestor r = finish();
        if (r != null)
            r.notifySuccess(result);
    }

    protected void postResult(SIRequestFailureType failure)
    {
        SIRequestor r = finish();
        if (r != null)
            r.notifyFailure(failure);
    }

    // Marks the request done; returns the requestor to notify, or null when it was already done.
    private synchronized SIRequestor finish()
    {
        if (done)
            return null;
        done = true;
        SIRequestor r = requestor;
        // Cleared so the requestor is notified at most once and is not held after that.
        requestor = null;
        return r;
    }

    /** Does the work, ending in postResult(). */
    protected abstract void doProcess();

    /** Drops the pending work; returns false when it cannot be cancelled. */
    protected abstract boolean doCancel();

    /** Drops the pending work of an application that ended. */
    protected abstract void doCleanup(int reason);
}
