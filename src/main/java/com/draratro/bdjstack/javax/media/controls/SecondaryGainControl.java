/*
 * Supplies the secondary-input hooks for its MixerGainControl base. Each one reads or writes the
 * secondary gain state held by the PlaybackControlEngine singleton, so every instance shares one
 * mute flag, dB value and level.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

/**
 * Gain of the secondary audio mixer input.
 */
public class SecondaryGainControl extends MixerGainControl implements org.bluray.media.SecondaryGainControl {

    public SecondaryGainControl(AbstractPlayer player) {
	super(player);
    }

    void setMixerMute(boolean mute) {
	PlaybackControlEngine.getInstance().setSecondaryGainMute(mute);
    }

    boolean getMixerMute() {
	return PlaybackControlEngine.getInstance().getSecondaryGainMute();
    }

    /**
     * The float that comes back is whatever the engine returns for the requested value, passed on
     * unchanged.
     */
    float setMixerDB(float db) {
	return PlaybackControlEngine.getInstance().setSecondaryGainDB(db);
    }

    float getMixerDB() {
	return PlaybackControlEngine.getInstance().getSecondaryGainDB();
    }

    float setMixerLevel(float level) {
	return PlaybackControlEngine.getInstance().setSecondaryGainLevel(level);
    }

    float getMixerLevel() {
	return PlaybackControlEngine.getInstance().getSecondaryGainLevel();
    }
}
