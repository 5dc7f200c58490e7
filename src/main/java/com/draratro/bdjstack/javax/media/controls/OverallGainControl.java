/*
 * Routes every MixerGainControl hook to the engine's overall-gain members, so mute, dB and level
 * act on the mixer output rather than on one input. The decoder check, change detection and
 * listeners come from the base class.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

/**
 * Gain of the audio mixer output, primary and secondary audio together; the bd Player's
 * getGainControl().
 */
public class OverallGainControl extends MixerGainControl {

    public OverallGainControl(AbstractPlayer player) {
	super(player);
    }

    void setMixerMute(boolean mute) {
	PlaybackControlEngine.getInstance().setOverallGainMute(mute);
    }

    boolean getMixerMute() {
	return PlaybackControlEngine.getInstance().getOverallGainMute();
    }

    /**
     * Returns the dB the engine took, which setDB compares with the old value.
     */
    float setMixerDB(float db) {
	return PlaybackControlEngine.getInstance().setOverallGainDB(db);
    }

    float getMixerDB() {
	return PlaybackControlEngine.getInstance().getOverallGainDB();
    }

    float setMixerLevel(float level) {
	return PlaybackControlEngine.getInstance().setOverallGainLevel(level);
    }

    float getMixerLevel() {
	return PlaybackControlEngine.getInstance().getOverallGainLevel();
    }
}
