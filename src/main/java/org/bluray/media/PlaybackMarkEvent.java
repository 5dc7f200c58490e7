package org.bluray.media;

import java.util.EventObject;

/**
 * Sent when the presentation reaches a mark of the playlist.
 */
public class PlaybackMarkEvent extends EventObject
{
    private int mark;

    public PlaybackMarkEvent(Object source, int mark) {
        super(source);
        this.mark = mark;
    }

    /**
     * The id of the mark reached, as given to the constructor.
     */
    public int getMarkId() {
        return mark;
    }
}
