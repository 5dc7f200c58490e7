package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.Vector;

import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventListener;

/**
 * Player control that notifies listeners when the media time reaches the times they asked for.
 * The times are handed to PlaybackControlEngine while this control's player plays; the engine
 * reports each time it reaches through postEvent.
 */
public class MediaTimeEventControl implements org.davic.media.MediaTimeEventControl, AbstractControl {
    private AbstractPlayer player;
    private ListenerManager lm;
    // Requests in the order they were made; each is { listener, time (ns), id }.
    private Vector requests = new Vector();
    // The playlist the requests were handed to the engine for, -1 when not handed over.
    private int registeredPlayListId = -1;

    private static class MediaTimeAction implements Action {
	private final MediaTimeEventListener target;
	private final MediaTimeEvent event;
	MediaTimeAction (MediaTimeEventListener target, MediaTimeEvent evt) {
	    this.target = target;
	    event = evt;
	}
	public void doIt (Object o) {
	    // Every listener of the manager sees the action; only the one that asked is told.
	    if (o == target) {
		target.receiveMediaTimeEvent(event);
	    }
	}
    }

    public MediaTimeEventControl(AbstractPlayer player) {
	this.player = player;
	lm = new ListenerManager(false, 18);
    }

    /**
     * A request without an id gets id 0.
     */
    public void notifyWhen(MediaTimeEventListener i, long mediaTime) {
	notifyWhen(i, mediaTime, 0);
    }

    public void notifyWhen(MediaTimeEventListener i, long mediaTime, int id) {
	synchronized (this) {
	    // A listener joins the manager once, however many times it asks.
	    if (!hasListener(i)) {
		lm.addListener(i);
	    }
	    // Each call adds a request, even when the listener and time were asked for before, so a
	    // repeated request is answered with one event per copy.
	    requests.addElement(new Object[] { i, new Long(mediaTime), new Integer(id) });
	    // While the player plays its playlist the engine takes the new time at once; otherwise
	    // registerEvents hands it over when the playlist starts.
	    PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
	    // The time goes to the engine at once only while the engine plays this player's registered
	    // playlist.
	    if (registeredPlayListId != -1 && pce.getPlayer() == player
		    && pce.getCurrentPlayListId() == registeredPlayListId) {
		pce.addMediaEventTime(mediaTime);
	    }
	}
    }

    private boolean hasListener(Object listener) {
	for (int i = 0; i < requests.size(); i++) {
	    if (((Object[]) requests.elementAt(i))[0] == listener) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Called by the engine when this control's player starts the playlist: the engine's event
     * times are replaced by the ones asked for here.
     */
    public void registerEvents(int playListId) {
	synchronized (this) {
	    PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
	    // Cleared first so the engine keeps only the times asked for here, not those left from an
	    // earlier playlist.
	    pce.clearMediaEventTime();
	    for (int i = 0; i < requests.size(); i++) {
		Object[] r = (Object[]) requests.elementAt(i);
		pce.addMediaEventTime(((Long) r[1]).longValue());
	    }
	    // From now on notifyWhen hands new times to the engine directly while this playlist stays
	    // current.
	    registeredPlayListId = playListId;
	}
    }

    /**
     * Called by the engine when the presentation passes an event time: position is where the
     * presentation is, mediaTime the event time passed. A requested time is matched as the engine
     * reports it back: cut to the engine's 45 kHz ticks and turned into nanoseconds again.
     */
    public void postEvent(long position, long mediaTime) {
	synchronized (this) {
	    for (int i = 0; i < requests.size(); i++) {
		Object[] r = (Object[]) requests.elementAt(i);
		long t = ((Long) r[1]).longValue();
		// Example: 1,000,010,000 ns gives 45,000 ticks, which come back as 1,000,000,000 ns. A
		// positive time between ticks therefore matches the tick at or below it; one tick is about
		// 22,222 ns.
		if ((t * 45L / 1000000L) * 1000000L / 45L == mediaTime) {
		    lm.call(new MediaTimeAction((MediaTimeEventListener) r[0],
			new MediaTimeEvent(this, position, ((Integer) r[2]).intValue())));
		}
	    }
	}
    }

    public Component getControlComponent() {
	return null;
    }

    /**
     * Drops every request and takes its times back from the engine.
     */
    public void reset() {
	synchronized (this) {
	    PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
	    // Decided once before the loop: times go back to the engine only if they were handed over
	    // and the engine still plays for this player.
	    boolean registered = (registeredPlayListId != -1 && pce.getPlayer() == player);
	    while (requests.size() > 0) {
		Object[] r = (Object[]) requests.elementAt(0);
		// Removed before the check below, so hasListener sees only the requests that remain; a
		// listener leaves the manager with its last request.
		requests.removeElementAt(0);
		if (registered) {
		    pce.removeMediaEventTime(((Long) r[1]).longValue());
		}
		if (!hasListener(r[0])) {
		    lm.removeListener(r[0]);
		}
	    }
	    registeredPlayListId = -1;
	}
    }

    public void dispose() {
	// reset runs before the manager is disposed, so its removeListener calls reach a live manager.
	reset();
	synchronized (this) {
	    lm.dispose();
	}
	player = null;
    }
}
