/*
 * Forwards panning of the secondary audio to the PlaybackControlEngine singleton. Reads always
 * reach the engine. Each setter first asks isControllable, and returns without effect unless the
 * AV decoder resource is free or held by this control's player.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Component;

/**
 * Panning of the secondary audio in the audio mixer of PlaybackControlEngine.
 */
public class SecondaryPanningControl implements org.bluray.media.PanningControl, AbstractControl {
    private AbstractPlayer player;

    public SecondaryPanningControl(AbstractPlayer player) {
	this.player = player;
    }

    public void setLeftRight(float leftRight) {
	// Another player holds the AV decoder, so the mixer is left alone.
	if (!isControllable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().setSecondaryPanningLR(leftRight);
    }

    /**
     * No decoder check is made here, so any player's control reports the shared engine setting.
     */
    public float getLeftRight() {
	return PlaybackControlEngine.getInstance().getSecondaryPanningLR();
    }

    public void setFrontRear(float frontRear) {
	if (!isControllable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().setSecondaryPanningFR(frontRear);
    }

    public float getFrontRear() {
	return PlaybackControlEngine.getInstance().getSecondaryPanningFR();
    }

    public void setPosition(float leftRight, float frontRear) {
	if (!isControllable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().setSecondaryPanningPosition(leftRight, frontRear);
    }

    /**
     * True when no client holds the AV decoder, or when the client is this player. After dispose,
     * player is null, so only a free decoder lets the setters act.
     */
    private boolean isControllable() {
	Object mgr = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
	return (mgr == null || mgr == player);
    }

    public Component getControlComponent() {
	return null;
    }

    public void reset() {
    }

    public void dispose() {
	player = null;
    }
}
