package com.draratro.gemstack.core;

/**
 * Life cycle state of the application of a context, with the values of the DVB AppProxy states.
 */
public class CoreAppState
{
    public static final int STARTED = 0;
    public static final int NOT_LOADED = 1;
    public static final int PAUSED = 2;
    public static final int DESTROYED = 3;

    public static int getState(CoreAppContext context) {
        return context.state;
    }

    /**
     * Entering DESTROYED runs the cleanups registered in the context.
     */
    public static void setState(CoreAppContext context, int state) {
        int old = context.state;
        context.state = state;
        // Cleanups run only on the step into DESTROYED; setting DESTROYED again does not run them
        // a second time.
        if (state == DESTROYED && old != DESTROYED)
            context.cleanup();
    }
}
