package com.draratro.bdjstack.org.dvb.dsmcc;

public class DSMCCStreamEventManager
{
    public static DSMCCStreamEventManager getInstance() {
        throw new UnsupportedOperationException();
    }

    public void postEvent(int playListId, int markId) {
        throw new UnsupportedOperationException();
    }
}
