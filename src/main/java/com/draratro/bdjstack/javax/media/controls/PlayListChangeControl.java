package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Component;

import javax.media.Controller;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;

/**
 * Player control that changes the playlist the player presents. The selection is played at once
 * when the player is started, else at its next start; the bd Player reads it through the
 * getPlay*Id methods, -1 meaning nothing selected.
 */
public class PlayListChangeControl implements org.bluray.media.PlayListChangeControl, AbstractControl {
    private AbstractPlayer player;
    private int playListId = -1;
    private int playItemId = -1;
    private int markId = -1;

    public PlayListChangeControl(AbstractPlayer player) {
	this.player = player;
    }

    public synchronized int getPlayListId() {
	return playListId;
    }

    public synchronized int getPlayItemId() {
	return playItemId;
    }

    public synchronized int getPlayMarkId() {
	return markId;
    }

    public void selectPlayList(BDLocator locator)
	throws InvalidPlayListException, InvalidLocatorException {
	// A null locator, or one without a playlist (id -1), is rejected before anything is stored.
	if (locator == null || locator.getPlayListId() == -1) {
	    throw new InvalidLocatorException(locator);
	}
	PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
	// Checked before storing, so an inaccessible playlist leaves the previous selection in place.
	if (!pce.accessiblePlayList(locator.getPlayListId())) {
	    throw new InvalidPlayListException("playlist not accessible: " + locator.getPlayListId());
	}
	synchronized (this) {
	    playListId = locator.getPlayListId();
	    playItemId = locator.getPlayItemId();
	    markId = locator.getMarkId();
	}

	// While the engine plays for another player, the selection is only stored.
	if (pce.getPlayer() != player) {
	    return;
	}
	if (player.getState() == Controller.Started) {
	    // A started player switches at once, keeping its current rate.
	    pce.play(playListId, playItemId, markId, null, player.getRate(), player);
	} else {
	    // A stopped player resumes the engine's current playlist on start; forgetting it makes
	    // the start take the selection.
	    pce.setCurrentPlayListId(-1);
	}
    }

    /**
     * The playlist being presented when the player plays, else the one it will present.
     */
    public BDLocator getCurrentPlayList() {
	PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
	try {
	    if (pce.getPlayer() == player && pce.isStarted()) {
		BDLocator locator = pce.getCurrentLocator();
		if (locator != null && locator.getPlayListId() != -1) {
		    return locator;
		}
		// When the engine's locator names no playlist, one is built from the engine's disc, title
		// and playlist.
		return new BDLocator(pce.getCurrentDiscId(), pce.getCurrentTitleNumber(),
				     pce.getCurrentPlayListId());
	    }
	    synchronized (this) {
		if (playListId != -1) {
		    // A selection that has not been played yet is reported as the locator it was made
		    // from.
		    return new BDLocator(null, -1, playListId, playItemId, markId, null);
		}
	    }
	    // With nothing selected, the player's source locator is returned.
	    return new BDLocator(player.getSource().getLocator().toString());
	} catch (org.davic.net.InvalidLocatorException e) {
	    e.printStackTrace();
	}
	// Reached only when a locator could not be built.
	return null;
    }

    public Component getControlComponent() {
	return null;
    }

    public synchronized void reset() {
	playListId = -1;
	playItemId = -1;
	markId = -1;
    }

    public void dispose() {
	reset();
	player = null;
    }
}
