package org.bluray.media;

/**
 * Control of a playlist's presentation: skipping to marks and play items, and listening for the
 * marks and play items reached.
 */
public interface PlaybackControl extends javax.media.Control
{
    public void addPlaybackControlListener(PlaybackListener listener);

    public void removePlaybackControlListener(PlaybackListener listener);

    /**
     * Throws IllegalArgumentException for a mark the playlist does not have.
     */
    public void skipToMark(int mark) throws IllegalArgumentException;

    public boolean skipToNextMark(int type) throws IllegalArgumentException;

    public boolean skipToPreviousMark(int type) throws IllegalArgumentException;

    /**
     * Likewise throws IllegalArgumentException for a play item the playlist does not have.
     */
    public void skipToPlayItem(int item) throws IllegalArgumentException;
}
