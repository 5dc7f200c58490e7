/*
 * Routes the MixerGainControl hooks to the engine's primary-gain members, so mute, dB and level
 * apply only to the primary audio input of the mixer. The AV decoder check, change detection and
 * GainChangeEvents come from the base class.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

/**
 * Gain of the primary audio mixer input.
 */
public class PrimaryGainControl extends MixerGainControl implements org.bluray.media.PrimaryGainControl {

    public PrimaryGainControl(AbstractPlayer player) {
	super(player);
    }

    void setMixerMute(boolean mute) {
	PlaybackControlEngine.getInstance().setPrimaryGainMute(mute);
    }

    boolean getMixerMute() {
	return PlaybackControlEngine.getInstance().getPrimaryGainMute();
    }

    float setMixerDB(float db) {
	return PlaybackControlEngine.getInstance().setPrimaryGainDB(db);
    }

    float getMixerDB() {
	return PlaybackControlEngine.getInstance().getPrimaryGainDB();
    }

    float setMixerLevel(float level) {
	return PlaybackControlEngine.getInstance().setPrimaryGainLevel(level);
    }

    float getMixerLevel() {
	return PlaybackControlEngine.getInstance().getPrimaryGainLevel();
    }
}
