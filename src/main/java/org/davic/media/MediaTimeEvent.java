package org.davic.media;

import java.util.EventObject;

/**
 * Sent when the media time reaches a time asked for with MediaTimeEventControl.notifyWhen.
 */
public class MediaTimeEvent extends EventObject
{
    private long eventTime;
    private int id;

    public MediaTimeEvent(Object source, long eventTime, int id) {
        super(source);
        // eventTime is the media time asked for, in nanoseconds; id is the id given to notifyWhen.
        this.eventTime = eventTime;
        this.id = id;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getEventId() {
        return id;
    }
}
