package org.dvb.media;

import java.util.EventObject;

/**
 * Subtitles became available in the presented stream.
 */
public class SubtitleAvailableEvent extends EventObject
{
    /**
     * Carries only its source; the event class alone tells the change.
     */
    public SubtitleAvailableEvent(Object source) {
        super(source);
    }
}
