package com.draratro.mhpstack.mhpsupport.appsupport;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppState;

/**
 * An object that is cleaned up when the application it was registered under ends.
 */
public abstract class AppObject
{
    /**
     * Registers cleanup with the calling application's context.
     */
    public void registerCleanup() {
        // Each call adds another cleanup, so calling this twice runs cleanup() twice when the
        // application ends.
        CoreAppContext.getContext().addCleanup(new Runnable() {
            public void run() {
                // The reason passed from this registration is always CoreAppState.DESTROYED.
                cleanup(CoreAppState.DESTROYED);
            }
        });
    }

    /**
     * Called when the application ends; reason is the state it ended in.
     */
    public abstract void cleanup(int reason);
}
