package org.bluray.media;

import java.util.EventObject;

/**
 * Sent when the presentation reaches a play item of the playlist.
 */
public class PlaybackPlayItemEvent extends EventObject
{
    private int playitem;

    public PlaybackPlayItemEvent(Object source, int playitem) {
        super(source);
        this.playitem = playitem;
    }

    /**
     * The id of the play item reached, as given to the constructor.
     */
    public int getPlayItemId() {
        return playitem;
    }
}
