package org.dvb.media;

public class SubtitleNotSelectedEvent
{
    public SubtitleNotSelectedEvent(Object source) {
        throw new UnsupportedOperationException();
    }
}
