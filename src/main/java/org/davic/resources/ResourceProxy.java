package org.davic.resources;

/**
 * The object through which a resource client reaches the resource it reserved.
 */
public interface ResourceProxy
{
    /**
     * Returns the client that reserved the resource through this proxy.
     */
    ResourceClient getClient();
}
