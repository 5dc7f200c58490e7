package org.davic.media;

/**
 * Asks for notification when the media time of a player reaches a given value (nanoseconds).
 */
public interface MediaTimeEventControl extends javax.media.Control
{
    public void notifyWhen(MediaTimeEventListener i, long mediaTime, int id);

    /**
     * Same as the other form, but without a caller-chosen id.
     */
    public void notifyWhen(MediaTimeEventListener i, long mediaTime);
}
