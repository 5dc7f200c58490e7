package org.bluray.media;

/**
 * Access to the user operation mask table of the playlist being presented.
 */
public interface UOMaskTableControl extends javax.media.Control
{
    public void addUOMaskTableEventListener(UOMaskTableListener listener);

    public void removeUOMaskTableEventListener(UOMaskTableListener listener);

    /**
     * One entry per user operation; UOMaskedEvent positions index into this array.
     */
    public boolean[] getMaskedUOTable();
}
