package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.ArrayList;

import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.StreamNotAvailableException;

/**
 * Player control for the secondary (PiP) video: stream selection, display and full screen mode,
 * and PiP status listeners. The video state lives in PlaybackControlEngine.
 */
public class PiPControl implements org.bluray.media.PiPControl, AbstractControl {
    protected AbstractPlayer player;

    /**
     * The stream the application selected last through this control, -1 for none.
     */
    protected int selectNumber = -1;

    private ListenerManager lm;

    /**
     * The ListenerManager of every instance that has listeners; postEvent walks this list.
     */
    private static ArrayList lmlist = new ArrayList();

    private static class PiPStatusAction implements Action {
	private final PiPStatusEvent event;
	PiPStatusAction(PiPStatusEvent evt) {
	    event = evt;
	}
	public void doIt(Object o) {
	    ((PiPStatusListener) o).piPStatusChange(event);
	}
    }

    public PiPControl(AbstractPlayer player) {
	this.player = player;
    }

    public int getCurrentStreamNumber() {
	return PlaybackControlEngine.getInstance().getCurrentSecondaryVideoStream();
    }

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
	// Another player holds the AV decoder, so the request is dropped silently.
	if (!isSelectable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().selectSecondaryVideoStream(streamNumber);
	// Recorded only after the engine took the stream; if the engine throws, the previous selection
	// stays.
	selectNumber = streamNumber;
    }

    public void setDisplay(boolean display) {
	if (!isSelectable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().setSecondaryVideoDisplay(display);
    }

    public boolean getDisplay() {
	return PlaybackControlEngine.getInstance().getSecondaryVideoDisplay();
    }

    public void setFullScreen(boolean fullScreen) {
	if (!isSelectable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().setSecondaryVideoFullScreen(fullScreen);
    }

    public boolean getFullScreen() {
	return PlaybackControlEngine.getInstance().getSecondaryVideoFullScreen();
    }

    public void addPiPStatusListener(PiPStatusListener listener) {
	synchronized (this) {
	    if (lm == null) {
		// The class lock guards lmlist, which is shared by all instances and walked by the static
		// synchronized postEvent. Locks are always taken instance first, then class.
		synchronized (PiPControl.class) {
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	    lm.addListener(listener);
	}
    }

    public void removePiPStatusListener(PiPStatusListener listener) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(listener);
		// The last listener's departure takes the manager out of lmlist, so postEvent no longer
		// reaches this control.
		if (lm.size() == 0) {
		    dropListeners();
		}
	    }
	}
    }

    private boolean isSelectable() {
	Object mgr = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
	return (mgr == null || mgr == player);
    }

    /**
     * Called with this control locked.
     */
    private void dropListeners() {
	// The class lock keeps the removal from lmlist from overlapping a postEvent walk.
	synchronized (PiPControl.class) {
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
	    // Only the recorded selection is forgotten; the engine keeps its current stream.
	    selectNumber = -1;
	    if (lm != null) {
		dropListeners();
	    }
	}
    }

    public void dispose() {
	reset();
	player = null;
    }

    /**
     * Sends the event to the listeners of every PiP control, whichever player they belong to.
     */
    public static synchronized void postEvent(PiPStatusEvent event) {
	// The class lock is held for the whole walk, so no manager joins or leaves lmlist mid-loop.
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager lm = (ListenerManager) lmlist.get(i);
	    lm.call(new PiPStatusAction(event));
	}
    }
}
