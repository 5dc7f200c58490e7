/*
 * A player's playlist is named by a BDLocator; selectPlayList can fail on the locator or on the
 * playlist itself.
 */
package org.bluray.media;

import javax.tv.locator.InvalidLocatorException;

import org.bluray.net.BDLocator;

/**
 * Changes the playlist a player presents.
 */
public interface PlayListChangeControl extends javax.media.Control
{
    public void selectPlayList(BDLocator locator)
        throws InvalidPlayListException, InvalidLocatorException;

    public BDLocator getCurrentPlayList();
}
