/*
 * Holds a mute flag and a gain in dB, pushes both to the SoundManager channel whenever either
 * changes or a channel is set, then notifies any GainChangeListeners. Levels are turned into dB
 * before storing (setLevel goes through setDB), so db is the only stored gain and getLevel
 * recomputes from it.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.sound.SoundManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;

/**
 * Gain of a sound player's mixer channel. The setting is kept while the player holds no channel
 * and applied to the channel it is pointed at. Level 1.0 is 0 dB, the signal as it is, and level
 * 0.0 is silence; the gain is at most 0 dB.
 */
public class GainControl implements javax.media.GainControl, AbstractControl
{
    /**
     * -1 means no channel, so apply() only keeps the setting until setChannel gives one.
     */
    private int channel = -1;
    private boolean mute = false;
    private float db = 0.0f;
    private ListenerManager lm;

    private static class GainChangeAction implements Action {
        private final GainChangeEvent event;
        GainChangeAction(GainChangeEvent evt) {
            event = evt;
        }
        public void doIt(Object o) {
            ((GainChangeListener)o).gainChange(event);
        }
    }

    public GainControl() {
    }

    /**
     * Points the control at a mixer channel and applies the setting to it; -1 detaches it.
     */
    public synchronized void setChannel(int channel) {
        this.channel = channel;
        apply();
    }

    public void setMute(boolean mute) {
        synchronized (this) {
            if (this.mute == mute) {
                return;
            }
            this.mute = mute;
            apply();
        }
        postChange();
    }

    public synchronized boolean getMute() {
        return mute;
    }

    public float setDB(float gain) {
        // Positive gains are clamped, so setDB(6.0f) stores and returns 0.0f.
        if (gain > 0.0f) {
            gain = 0.0f;
        }
        synchronized (this) {
            // An unchanged value returns early, so no GainChangeEvent is posted for it.
            if (db == gain) {
                return db;
            }
            db = gain;
            apply();
        }
        postChange();
        return gain;
    }

    public synchronized float getDB() {
        return db;
    }

    public float setLevel(float level) {
        if (level < 0.0f) {
            level = 0.0f;
        } else if (level > 1.0f) {
            level = 1.0f;
        }
        // Example: level 0.5 gives 20·log10(0.5) ≈ -6.02 dB; level 0 gives negative infinity,
        // which toLevel turns back into 0.
        setDB(toDB(level));
        // Returns the level recomputed from the stored dB, which float rounding may make differ
        // slightly from the argument.
        return getLevel();
    }

    public synchronized float getLevel() {
        return toLevel(db);
    }

    public void addGainChangeListener(GainChangeListener listener) {
        synchronized (this) {
            if (lm == null) {
                // Created for the first listener and disposed with the last, so lm is null
                // whenever nobody listens.
                lm = new ListenerManager(true, 18);
            }
            lm.addListener(listener);
        }
    }

    public void removeGainChangeListener(GainChangeListener listener) {
        synchronized (this) {
            if (lm != null) {
                lm.removeListener(listener);
                if (lm.size() == 0) {
                    lm.dispose();
                    lm = null;
                }
            }
        }
    }

    public Component getControlComponent() {
        return null;
    }

    public void reset() {
        // Restores unmuted 0 dB (level 1.0), posting one event for each of the two settings that
        // actually changes.
        setMute(false);
        setDB(0.0f);
    }

    public void dispose() {
        synchronized (this) {
            if (lm != null) {
                lm.dispose();
                lm = null;
            }
        }
    }

    private void apply() {
        if (channel != -1) {
            SoundManager.getInstance().setGain(channel, mute, db);
        }
    }

    private void postChange() {
        synchronized (this) {
            if (lm != null) {
                lm.call(new GainChangeAction(new GainChangeEvent(this, mute, db, toLevel(db))));
            }
        }
    }

    private static float toDB(float level) {
        // Expects a level already clamped to [0, 1], as setLevel does.
        return (level == 0.0f) ? Float.NEGATIVE_INFINITY : (float)(20.0 * Math.log10(level));
    }

    private static float toLevel(float db) {
        return (float)Math.pow(10.0, db / 20.0);
    }
}
