package org.dvb.media;

public class SubtitleAvailableEvent
{
    public SubtitleAvailableEvent(Object source) {
        throw new UnsupportedOperationException();
    }
}
