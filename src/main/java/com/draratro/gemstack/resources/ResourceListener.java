package com.draratro.gemstack.resources;

import com.draratro.gemstack.core.CoreAppContext;

/**
 * Told when the resource a client held is taken by another client, and when it is free again.
 * The context is the one the client held the resource in.
 */
public interface ResourceListener
{
    /**
     * Both are called from the manager's listener queue, after its lock is released.
     */
    void resourceWithdrawn(Resource resource, CoreAppContext context);

    void resourceAvailable(Resource resource, CoreAppContext context);
}
