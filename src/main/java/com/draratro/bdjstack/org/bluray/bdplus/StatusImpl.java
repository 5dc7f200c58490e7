/*
 * Singleton that exposes a status value through the native get, set and send methods, and passes
 * status changes on to StatusListener objects. The static postStatusChange wraps the value in a
 * StatusChange action and hands it to the listener manager. That action's doIt passes the value to
 * a listener's receive.
 */
package com.draratro.bdjstack.org.bluray.bdplus;

import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import org.bluray.bdplus.Status;
import org.bluray.bdplus.StatusListener;

public class StatusImpl extends Status {
    // Loads the action class up front
    static {
        new StatusChange(-1);
    }

    protected StatusImpl() {
        // lm is static but created only here, so getInstance must have run before postStatusChange
        // or any listener call.
        lm = new ListenerManager(false, 20);
    }

    public static synchronized Status getInstance() {
        if (impl == null) {
            impl = new StatusImpl();
        }
        return impl;
    }

    public native int get();

    public native void set(int value);

    public native void send(int value);

    @Override
    public void addListener(StatusListener listener) {
        lm.addListener(listener);
    }

    @Override
    public void removeListener(StatusListener listener) {
        lm.removeListener(listener);
    }

    public static void postStatusChange(int status) {
        lm.call(new StatusChange(status));
    }
    
    private static StatusImpl impl;
    private static ListenerManager lm;

    private static class StatusChange implements Action {
        StatusChange(int status) {
            data = status;
        }

        /**
         * The listener is cast directly, since addListener stores StatusListener objects without
         * wrapping them.
         */
        public void doIt(Object listener) {
            ((StatusListener) listener).receive(data);
        }

        int data;
    }
}
