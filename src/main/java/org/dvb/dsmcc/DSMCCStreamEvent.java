package org.dvb.dsmcc;

import com.draratro.bdjstack.org.dvb.dsmcc.DSMCCStreamEventManager;

import org.bluray.net.BDLocator;

/**
 * The stream events of a playlist: its marks. An event is named by the mark's id in decimal,
 * and its id is the mark id.
 */
public class DSMCCStreamEvent
{
    private BDLocator locator;

    public DSMCCStreamEvent(BDLocator locator) {
        this.locator = locator;
    }

    public int subscribe(String eventName, StreamEventListener l) {
        // The name must be a decimal mark id, else NumberFormatException is thrown.
        int markId = Integer.parseInt(eventName);
        DSMCCStreamEventManager.getInstance().subscribe(this, locator.getPlayListId(), markId, l);
        // The returned id is the one unsubscribe takes.
        return markId;
    }

    public void unsubscribe(int eventId, StreamEventListener l) {
        DSMCCStreamEventManager.getInstance().unsubscribe(this, eventId, l);
    }
}
