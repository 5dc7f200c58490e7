package org.havi.ui;

import com.draratro.bdjstack.org.havi.ui.HSoundImpl;
import com.draratro.gemstack.org.havi.ui.HSoundData;

import java.io.IOException;

/**
 * A sound clip played once or in a loop. Playing runs on a thread of its own, so play and loop
 * return at once; stop returns when the clip has stopped.
 */
public class HSound
{
    private HSoundImpl impl;
    private HSoundData clip = null;
    private Thread player = null;

    public HSound() {
        impl = new HSoundImpl(this);
    }

    /**
     * Loads the clip from a file, in place of the one loaded before.
     */
    public void load(String location) throws IOException, SecurityException {
        // Loaded before the old clip is dropped, so a failed load leaves the old clip in place.
        HSoundData data = impl.loadAudioClip(location);
        dispose();
        clip = data;
    }

    /**
     * Takes the clip from the bytes of a sound file, in place of the one loaded before.
     */
    public void set(byte[] data) {
        // Here the old clip goes first, before the bytes are decoded.
        dispose();
        clip = impl.loadAudioClip(data);
    }

    /**
     * Plays the clip from its start, restarting it if it plays.
     */
    public void play() {
        start(false);
    }

    /**
     * Plays the clip over and over until stopped.
     */
    public void loop() {
        start(true);
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            t = player;
            // Clearing player ends a looping thread at its next isPlayer check.
            player = null;
        }
        // The player thread stopping itself must not wait for itself.
        if (t == null || t == Thread.currentThread()) {
            return;
        }
        // a play that has not reached the mixer yet is stopped once it has
        while (t.isAlive()) {
            impl.stopAudioClip();
            try {
                t.join(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Stops the clip and gives up its data.
     */
    public void dispose() {
        stop();
        impl.unloadAudioClip(clip);
        clip = null;
    }

    private void start(final boolean repeat) {
        stop();
        final HSoundData data = clip;
        if (data == null) {
            return;
        }
        Thread t = new Thread("HSound") {
            public void run() {
                // Ends when a play fails, after one play without repeat, or once stop replaces
                // player.
                while (impl.playAudioClip(data) && repeat && isPlayer(this)) {
                }
                synchronized (HSound.this) {
                    // A newer player started meanwhile is left in place.
                    if (player == this) {
                        player = null;
                    }
                }
            }
        };
        // Daemon, so an endless loop does not keep the VM alive.
        t.setDaemon(true);
        synchronized (this) {
            // Set before start so the first isPlayer check holds.
            player = t;
        }
        t.start();
    }

    private synchronized boolean isPlayer(Thread t) {
        return player == t;
    }
}
