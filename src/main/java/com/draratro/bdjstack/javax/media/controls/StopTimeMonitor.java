package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

import javax.media.Clock;

/**
 * Carries the engine's report that the presentation reached the stop time to the player, which
 * then posts StopAtTimeEvent. A player has one from prefetch until deallocate or close.
 */
public class StopTimeMonitor
{
    private AbstractPlayer player;

    public StopTimeMonitor(AbstractPlayer player) {
        this.player = player;
    }

    /**
     * A stop time the engine still holds for the player goes with it.
     */
    public void dispose() {
        AbstractPlayer p;
        synchronized (this) {
            p = player;
            player = null;
        }
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        if (p != null && pce.getPlayer() == p) {
            pce.setStopTime(Clock.RESET);
        }
    }

    /**
     * The engine held the presentation at the stop time.
     */
    public void stopAtTimeEvent() {
        AbstractPlayer p;
        synchronized (this) {
            p = player;
        }
        if (p != null) {
            p.stopAtTime();
        }
    }
}
