/*
 * Forwards mark and play item skips to the PlaybackControlEngine singleton unless another player
 * holds the AV decoder; void skips then return at once and the boolean ones report false. Each
 * instance keeps its listeners in a ListenerManager made on first use, and that manager also goes
 * into a static list. The static postEvent walks this list, so an event reaches the listeners of
 * every instance, whichever player they belong to. The instance lock guards lm, and the class lock
 * guards the list.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.ArrayList;

import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;

/**
 * Player control for mark and play item skips and for the marks and play items reached; the
 * position lives in PlaybackControlEngine.
 */
public class PlaybackControl implements org.bluray.media.PlaybackControl, AbstractControl {
    private AbstractPlayer player;
    private ListenerManager lm;

    /**
     * Wraps one event for ListenerManager.call. doIt dispatches on the event's runtime type, so an
     * event that is neither a mark nor a play item event reaches no listener method.
     */
    private static class PlaybackAction implements Action {
	private final Object event;
	PlaybackAction (Object evt) {
	    event = evt;
	}
	public void doIt (Object o) {
	    PlaybackListener listener = (PlaybackListener) o;
	    if (event instanceof PlaybackMarkEvent) {
		listener.markReached((PlaybackMarkEvent) event);
	    } else if (event instanceof PlaybackPlayItemEvent) {
		listener.playItemReached((PlaybackPlayItemEvent) event);
	    }
	}
    }

    /**
     * Holds the managers of every instance that currently has listeners and is read and changed
     * only under the class lock.
     */
    private static ArrayList lmlist = new ArrayList();

    public PlaybackControl(AbstractPlayer player) {
	this.player = player;
    }

    /**
     * True when another player holds the AV decoder; a skip asked by this one is then dropped.
     */
    private boolean isOtherOwner() {
	Object mgr = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
	// A free decoder counts as not owned by another player, so skips go ahead.
	return (mgr != null && mgr != player);
    }

    public void skipToMark(int mark) throws IllegalArgumentException {
	if (isOtherOwner()) {
	    return;
	}
	PlaybackControlEngine.getInstance().skipToMark(mark);
    }

    public boolean skipToNextMark(int type) throws IllegalArgumentException {
	if (isOtherOwner()) {
	    return false;
	}
	return PlaybackControlEngine.getInstance().skipToNextMark(type);
    }

    public boolean skipToPreviousMark(int type) throws IllegalArgumentException {
	if (isOtherOwner()) {
	    return false;
	}
	return PlaybackControlEngine.getInstance().skipToPreviousMark(type);
    }

    public void skipToPlayItem(int item) throws IllegalArgumentException {
	if (isOtherOwner()) {
	    return;
	}
	PlaybackControlEngine.getInstance().skipToPlayItem(item);
    }

    public void addPlaybackControlListener(PlaybackListener listener) {
	synchronized (this) {
	    if (lm == null) {
		// Class lock: the same monitor as the static synchronized postEvent.
		synchronized (PlaybackControl.class) {
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	    lm.addListener(listener);
	}
    }

    public void removePlaybackControlListener(PlaybackListener listener) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(listener);
		// Removing the last listener also takes the manager out of the static list, so postEvent
		// stops visiting this control.
		if (lm.size() == 0) {
		    dropListeners();
		}
	    }
	}
    }

    /**
     * The caller holds the instance lock and lm is non-null. Taking the class lock keeps this from
     * running while postEvent walks the list.
     */
    private void dropListeners() {
	synchronized (PlaybackControl.class) {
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
	reset();
	player = null;
    }

    /**
     * Sends a PlaybackMarkEvent or PlaybackPlayItemEvent to the listeners of every control.
     */
    public static synchronized void postEvent(Object evt) {
	// Runs under the class lock, the same monitor that add and drop use, so the list cannot change
	// during the walk.
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager tmp_lm = (ListenerManager) lmlist.get(i);
	    tmp_lm.call(new PlaybackAction(evt));
	}
    }
}
