package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import javax.media.Clock;

/**
 * Stops a player when the engine reports that its presentation reached the stop time: the
 * player then posts StopAtTimeEvent. The report arrives on the engine's callback, which holds the
 * engine's lock, so the player is told on the monitor's own thread. A player has one monitor from
 * prefetch until deallocate or close.
 */
public class StopTimeMonitor
{
    private AbstractPlayer player;
    private boolean reached = false;
    private Thread thread;

    public StopTimeMonitor(AbstractPlayer player) {
        this.player = player;
        CoreAppContext.systemContext.runInContext(new Runnable() {
            public void run() {
                thread = new Thread(new Runnable() {
                    public void run() {
                        monitor();
                    }
                }, "StopTimeMonitor");
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void monitor() {
        while (true) {
            AbstractPlayer p;
            synchronized (this) {
                while (!reached && player != null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // keep monitoring until disposed
                    }
                }
                if (player == null) {
                    return;
                }
                reached = false;
                p = player;
            }
            p.stopAtTime();
        }
    }

    /**
     * Ends the monitor; a stop time the engine still holds for the player goes with it.
     */
    public void dispose() {
        AbstractPlayer p;
        synchronized (this) {
            p = player;
            player = null;
            notifyAll();
        }
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        if (p != null && pce.getPlayer() == p) {
            pce.setStopTime(Clock.RESET);
        }
    }

    /**
     * The engine held the presentation at the stop time.
     */
    public synchronized void stopAtTimeEvent() {
        reached = true;
        notifyAll();
    }
}
