package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Component;

import javax.media.Time;

/**
 * Player control that moves the player to a media time; the player's own media time handling
 * does the work.
 */
public class MediaTimePositionControl implements org.davic.media.MediaTimePositionControl, AbstractControl {
    private AbstractPlayer player;

    public MediaTimePositionControl(AbstractPlayer player) {
	this.player = player;
    }

    /**
     * Returns the media time the player reports after the move.
     */
    public Time setMediaTimePosition(Time mediaTime) {
	// The returned time is what the player reports after the move, which may differ from the time
	// asked.
	player.setMediaTime(mediaTime);
	return player.getMediaTime();
    }

    public Time getMediaTimePositon() {
	return player.getMediaTime();
    }

    public Component getControlComponent() {
	return null;
    }

    public void reset() {
    }

    public void dispose() {
	// After dispose the control no longer reaches a player.
	player = null;
    }
}
