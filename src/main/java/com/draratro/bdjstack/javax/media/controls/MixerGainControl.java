/*
 * Wraps one mixer input as a javax.media.GainControl whose actual mixer calls are supplied by the
 * subclass hooks. Each setter first checks that the AV decoder is free or held by this control's
 * player. It then reads the old value, writes through the hook and compares, and posts one
 * GainChangeEvent only on a real change. The listener manager exists only while at least one
 * listener is registered, and reset or dispose drops it.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;

/**
 * Gain control over one input of the audio mixer of PlaybackControlEngine; the subclasses name the
 * input. The mixer maps dB and level onto each other; a change is reported to the
 * GainChangeListeners of this control.
 */
abstract class MixerGainControl implements javax.media.GainControl, AbstractControl {
    private AbstractPlayer player;
    private ListenerManager lm;

    private static class GainChangeAction implements Action {
	private final GainChangeEvent event;
	GainChangeAction(GainChangeEvent evt) {
	    event = evt;
	}
	public void doIt(Object o) {
	    ((GainChangeListener) o).gainChange(event);
	}
    }

    MixerGainControl(AbstractPlayer player) {
	this.player = player;
    }

    abstract void setMixerMute(boolean mute);
    abstract boolean getMixerMute();
    /**
     * The set hooks return the value the mixer took, and setDB and setLevel compare and return
     * that value rather than their argument.
     */
    abstract float setMixerDB(float db);
    abstract float getMixerDB();
    abstract float setMixerLevel(float level);
    abstract float getMixerLevel();

    public void setMute(boolean mute) {
	// Another player holds the AV decoder, so the mixer is left alone.
	if (!isControllable()) {
	    return;
	}
	// The old state is read before the write and the new state is read back afterwards, so asking
	// for the mute state already in place posts no event.
	boolean old = getMixerMute();
	setMixerMute(mute);
	if (old != getMixerMute()) {
	    postGainChange();
	}
    }

    public boolean getMute() {
	return getMixerMute();
    }

    /**
     * @return the gain in dB the mixer took
     */
    public float setDB(float gain) {
	if (!isControllable()) {
	    // Without control nothing changes; for example, setDB(-6) returns 0.0 when the mixer sits
	    // at 0 dB.
	    return getMixerDB();
	}
	float old = getMixerDB();
	float db = setMixerDB(gain);
	// This is an exact float compare, so asking for -6 dB when the mixer already holds -6 dB posts
	// nothing.
	if (old != db) {
	    postGainChange();
	}
	return db;
    }

    public float getDB() {
	return getMixerDB();
    }

    /**
     * @return the level the mixer took
     */
    public float setLevel(float level) {
	if (!isControllable()) {
	    return getMixerLevel();
	}
	float old = getMixerLevel();
	float result = setMixerLevel(level);
	if (old != result) {
	    postGainChange();
	}
	return result;
    }

    public float getLevel() {
	return getMixerLevel();
    }

    public synchronized void addGainChangeListener(GainChangeListener listener) {
	// The manager is created on the first listener only, so a control nobody listens to never
	// builds events.
	if (lm == null) {
	    lm = new ListenerManager(false, 18);
	}
	lm.addListener(listener);
    }

    public synchronized void removeGainChangeListener(GainChangeListener listener) {
	if (lm != null) {
	    lm.removeListener(listener);
	    // After the last listener leaves, the manager is disposed and nulled, so postGainChange
	    // skips the event and a later add starts a fresh manager.
	    if (lm.size() == 0) {
		lm.dispose();
		lm = null;
	    }
	}
    }

    /**
     * It is synchronized with add and remove, so lm cannot be disposed between the null check and
     * the call. The event reads mute, dB and level fresh from the mixer, so all three values show
     * the state after the change.
     */
    private synchronized void postGainChange() {
	if (lm != null) {
	    lm.call(new GainChangeAction(new GainChangeEvent(this, getMixerMute(),
							     getMixerDB(), getMixerLevel())));
	}
    }

    private boolean isControllable() {
	Object mgr = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
	return (mgr == null || mgr == player);
    }

    public Component getControlComponent() {
	return null;
    }

    public synchronized void reset() {
	if (lm != null) {
	    lm.dispose();
	    lm = null;
	}
    }

    public void dispose() {
	// Once player is null, the setters act only while no client holds the AV decoder.
	reset();
	player = null;
    }
}
