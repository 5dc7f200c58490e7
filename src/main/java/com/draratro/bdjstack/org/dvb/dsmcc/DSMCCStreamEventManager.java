package com.draratro.bdjstack.org.dvb.dsmcc;

/**
 * Where the playback engine hands the playlist marks it reaches for DSM-CC stream events.
 */
public class DSMCCStreamEventManager
{
    private static DSMCCStreamEventManager instance;

    private DSMCCStreamEventManager() {
    }

    public static synchronized DSMCCStreamEventManager getInstance() {
        if (instance == null) {
            instance = new DSMCCStreamEventManager();
        }
        return instance;
    }

    /**
     * The stack has no DSM-CC stream event objects to subscribe to marks, so a mark reached
     * concerns no one here.
     */
    public void postEvent(int playListId, int markId) {
    }
}
