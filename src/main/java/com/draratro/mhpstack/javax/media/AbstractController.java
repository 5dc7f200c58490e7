package com.draratro.mhpstack.javax.media;

import com.draratro.gemstack.core.CoreAppContext;

/**
 * A controller that belongs to an application context; its work is done within that context.
 */
public abstract class AbstractController
{
    private CoreAppContext context = null;

    public void setContext(CoreAppContext context) {
        this.context = context;
    }

    /**
     * The context set by setContext, or the system context if none was set.
     */
    public CoreAppContext getContext() {
        // Never null: without setContext, the player's jobs run in the system context.
        return (context != null) ? context : CoreAppContext.systemContext;
    }
}
