/*
 * Singleton registry that turns playlist marks into stream events. subscribe records each source,
 * playlist, mark and listener both in a vector and in a ListenerManager. unsubscribe removes
 * matching entries from both. postEvent gives the ListenerManager an action for its subscriptions,
 * and only entries with the posted playlist and mark receive a StreamEvent.
 */
package com.draratro.bdjstack.org.dvb.dsmcc;

import com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.util.Vector;

import org.dvb.dsmcc.DSMCCStreamEvent;
import org.dvb.dsmcc.StreamEvent;
import org.dvb.dsmcc.StreamEventListener;

/**
 * Where the playback engine hands the playlist marks it reaches; they go to the applications
 * that subscribed to them as DSM-CC stream events.
 */
public class DSMCCStreamEventManager
{
    private static DSMCCStreamEventManager instance;

    /**
     * Kept beside the ListenerManager so that unsubscribe can find entries by source, mark and
     * listener.
     */
    private Vector subscriptions = new Vector();
    private ListenerManager listeners = new ListenerManager("DSMCCStreamEvent", false, 20);

    private static class Subscription
    {
        DSMCCStreamEvent source;
        int playListId;
        int markId;
        StreamEventListener listener;
    }

    private DSMCCStreamEventManager() {
    }

    public static synchronized DSMCCStreamEventManager getInstance() {
        if (instance == null) {
            instance = new DSMCCStreamEventManager();
        }
        return instance;
    }

    /**
     * There is no duplicate check, so subscribing twice makes two entries and two events for each
     * mark.
     */
    public synchronized void subscribe(DSMCCStreamEvent source, int playListId, int markId, StreamEventListener l) {
        Subscription s = new Subscription();
        s.source = source;
        s.playListId = playListId;
        s.markId = markId;
        s.listener = l;
        subscriptions.addElement(s);
        listeners.addListener(s);
    }

    /**
     * Entries are matched by identity and the playlist is ignored, so one call drops that mark on
     * every playlist; walking backwards keeps removeElementAt from skipping entries.
     */
    public synchronized void unsubscribe(DSMCCStreamEvent source, int markId, StreamEventListener l) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            Subscription s = (Subscription) subscriptions.elementAt(i);
            if (s.source == source && s.markId == markId && s.listener == l) {
                subscriptions.removeElementAt(i);
                listeners.removeListener(s);
            }
        }
    }

    /**
     * Tells the subscribers of this mark of this playlist, with the engine's media time.
     */
    public void postEvent(final int playListId, final int markId) {
        // Read once, before any listener runs, so all subscribers of one mark get the same time;
        // this method is not synchronized.
        final long npt = PlaybackControlEngine.getInstance().getMediaNanoseconds();
        listeners.call(new Action() {
            public void doIt(Object listener) {
                Subscription s = (Subscription) listener;
                if (s.playListId == playListId && s.markId == markId) {
                    // The mark id serves as both the event name and the event id: mark 4 gives
                    // name "4" and id 4.
                    s.listener.receiveStreamEvent(
                        new StreamEvent(s.source, npt, Integer.toString(markId), markId, null));
                }
            }
        });
    }
}
