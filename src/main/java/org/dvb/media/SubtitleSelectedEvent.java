package org.dvb.media;

public class SubtitleSelectedEvent
{
    public SubtitleSelectedEvent(Object source) {
        throw new UnsupportedOperationException();
    }
}
