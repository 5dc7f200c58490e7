package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.ArrayList;

import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;

/**
 * Player control for the user operation mask table of the playlist being presented; the table
 * comes from PlaybackControlEngine, so every instance reads the same one.
 */
public class UOMaskTableControl implements org.bluray.media.UOMaskTableControl, AbstractControl {
    /** Entries in the mask table. */
    private static final int TABLE_SIZE = 64;

    /**
     * Created with the first listener and dropped with the last. Only controls with listeners have
     * a manager in lmlist.
     */
    private ListenerManager lm;

    private static class UOMaskAction implements Action {
	private final Object event;
	UOMaskAction (Object evt) {
	    event = evt;
	}
	public void doIt (Object o) {
	    UOMaskTableListener listener = (UOMaskTableListener) o;
	    // An event of any other type reaches no listener method.
	    if (event instanceof UOMaskedEvent) {
		listener.receiveUOMaskedEvent((UOMaskedEvent) event);
	    } else if (event instanceof UOMaskTableChangedEvent) {
		listener.receiveUOMaskTableChangedEvent((UOMaskTableChangedEvent) event);
	    }
	}
    }

    private static ArrayList lmlist = new ArrayList();

    public UOMaskTableControl() {
    }

    /**
     * Entry n is bit n of the engine's mask (bit 0 the least significant), the position a
     * UOMaskedEvent reports for that operation.
     */
    public boolean[] getMaskedUOTable() {
	long mask = PlaybackControlEngine.getInstance().getMaskedUOTable();
	boolean[] table = new boolean[TABLE_SIZE];
	for (int i = 0; i < TABLE_SIZE; i++) {
	    // Unsigned shift over all 64 bits. Example: mask 0x5 sets entries 0 and 2 and leaves the
	    // other 62 false.
	    table[i] = ((mask >>> i) & 1L) != 0;
	}
	return table;
    }

    public void addUOMaskTableEventListener(UOMaskTableListener listener) {
	synchronized (this) {
	    if (lm == null) {
		// Locks are taken in the order this control, then the class. postEvent holds the class
		// lock while it walks lmlist.
		synchronized (UOMaskTableControl.class) {
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	    lm.addListener(listener);
	}
    }

    public void removeUOMaskTableEventListener(UOMaskTableListener listener) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(listener);
		if (lm.size() == 0) {
		    dropListeners();
		}
	    }
	}
    }

    private void dropListeners() {
	synchronized (UOMaskTableControl.class) {
	    lm.dispose();
	    lmlist.remove(lm);
	    lm = null;
	}
    }

    public Component getControlComponent() {
	return null;
    }

    public void reset() {
	synchronized (this) {
	    if (lm != null) {
		dropListeners();
	    }
	}
    }

    public void dispose() {
	// Disposing only drops the listeners; the table itself belongs to the engine.
	reset();
    }

    /**
     * Sends a UOMaskedEvent or UOMaskTableChangedEvent to the listeners of every control.
     */
    public static synchronized void postEvent(Object evt) {
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager tmp_lm = (ListenerManager) lmlist.get(i);
	    // A new action per manager, each carrying the same event.
	    tmp_lm.call(new UOMaskAction(evt));
	}
    }
}
