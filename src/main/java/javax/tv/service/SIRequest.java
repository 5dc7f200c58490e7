package javax.tv.service;

/**
 * An asynchronous retrieval of service information.
 */
public interface SIRequest
{
    /**
     * Cancels the request. Returns false when the requestor has already been notified.
     */
    public boolean cancel();
}
