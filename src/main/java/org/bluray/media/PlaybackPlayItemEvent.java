package org.bluray.media;

public class PlaybackPlayItemEvent
{
    public PlaybackPlayItemEvent(Object source, int playitem) {
        throw new UnsupportedOperationException();
    }
}
