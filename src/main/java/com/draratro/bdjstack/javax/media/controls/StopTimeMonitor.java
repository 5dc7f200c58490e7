package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

import javax.media.Clock;

/**
 * Stops a player when the engine reports that its presentation reached the stop time: the
 * player then posts StopAtTimeEvent. A player has one monitor from prefetch until deallocate or
 * close.
 */
public class StopTimeMonitor
{
    private AbstractPlayer player;

    public StopTimeMonitor(AbstractPlayer player) {
        this.player = player;
    }

    /**
     * Ends the monitor; a stop time the engine still holds for the player goes with it.
     */
    public void dispose() {
        AbstractPlayer p;
        // The player is taken and cleared under the lock, so a concurrent stopAtTimeEvent sees
        // either the player or null.
        synchronized (this) {
            p = player;
            player = null;
        }
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        // The stop time is reset only while this player still owns the engine. A stop time that
        // another player set is left in place.
        if (p != null && pce.getPlayer() == p) {
            pce.setStopTime(Clock.RESET);
        }
    }

    /**
     * The engine held the presentation at the stop time. The player handles it on its own
     * thread, so the engine's callback, which holds the engine's lock, does not wait for it.
     */
    public void stopAtTimeEvent() {
        AbstractPlayer p;
        synchronized (this) {
            p = player;
        }
        // After dispose this is null, so a late event is ignored.
        if (p != null) {
            p.stopAtTime();
        }
    }
}
