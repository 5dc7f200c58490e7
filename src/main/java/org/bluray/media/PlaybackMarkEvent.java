package org.bluray.media;

public class PlaybackMarkEvent
{
    public PlaybackMarkEvent(Object source, int mark) {
        throw new UnsupportedOperationException();
    }
}
