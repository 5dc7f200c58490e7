package com.draratro.bdjstack.org.dvb.dsmcc;

import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

/**
 * Hands the playlist marks the playback engine reaches to the stream event subscribers.
 */
public class DSMCCStreamEventManager
{
    /**
     * A subscriber to the marks of the playlists played.
     */
    public interface Listener
    {
        public void markReached(int playListId, int markId);
    }

    private static DSMCCStreamEventManager instance;
    private ListenerManager lm;

    private DSMCCStreamEventManager() {
        lm = new ListenerManager(false, 20);
    }

    public static synchronized DSMCCStreamEventManager getInstance() {
        if (instance == null) {
            instance = new DSMCCStreamEventManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        lm.addListener(listener);
    }

    public void removeListener(Listener listener) {
        lm.removeListener(listener);
    }

    public void postEvent(int playListId, int markId) {
        lm.call(new MarkAction(playListId, markId));
    }

    private static class MarkAction implements Action {
        private final int playListId;
        private final int markId;

        MarkAction(int playListId, int markId) {
            this.playListId = playListId;
            this.markId = markId;
        }

        public void doIt(Object o) {
            ((Listener) o).markReached(playListId, markId);
        }
    }
}
