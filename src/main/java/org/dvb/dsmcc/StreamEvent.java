/*
 * Describes one occurrence of a stream event: the DSMCCStreamEvent it came from, its name and id,
 * its NPT and any data bytes.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

public class StreamEvent extends EventObject
{
    private long npt;
    private String name;
    private int eventId;
    private byte[] eventData;

    public StreamEvent(DSMCCStreamEvent source, long npt, String name, int eventId, byte[] eventData) {
        super(source);
        this.npt = npt;
        this.name = name;
        this.eventId = eventId;
        this.eventData = eventData;
    }

    /**
     * The object returned is the DSMCCStreamEvent given to the constructor.
     */
    public Object getSource() {
        return super.getSource();
    }

    public String getEventName() {
        return name;
    }

    public int getEventId() {
        return eventId;
    }

    public long getEventNPT() {
        return npt;
    }

    /**
     * The array is returned as stored, not copied, so a caller's changes are seen by later
     * callers.
     */
    public byte[] getEventData() {
        return eventData;
    }
}
