package org.dvb.media;

public class SubtitleNotAvailableEvent
{
    public SubtitleNotAvailableEvent(Object source) {
        throw new UnsupportedOperationException();
    }
}
