package org.davic.resources;

/**
 * An object that holds scarce resources (such as screen devices) through a resource proxy.
 */
public interface ResourceClient
{
    /**
     * Returning true agrees to give up the resource the proxy holds.
     */
    boolean requestRelease(ResourceProxy proxy, Object requestData);

    void release(ResourceProxy proxy);

    void notifyRelease(ResourceProxy proxy);
}
