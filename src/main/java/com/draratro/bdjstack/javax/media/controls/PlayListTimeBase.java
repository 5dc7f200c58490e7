package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

import javax.media.Controller;
import javax.media.Time;
import javax.media.TimeBase;

/**
 * Time base of the playlist players. While the clock player (the one the engine plays for) is
 * started, it follows the engine's presentation: it advances by the distance the presentation
 * moved divided by the rate, so a player's media time stays on the engine's position, also when
 * the engine holds still at a stop time. Otherwise, and when the presentation moves back or does
 * not move at rate 0, it follows the system clock. It never goes back. All instances share the
 * one engine and tell the same time.
 */
public class PlayListTimeBase implements javax.media.TimeBase
{
    private static AbstractPlayer clock = null;
    private static long time = 0;
    private static long lastSystem = System.nanoTime();
    // engine position (ns) at the last reading, -1 when the clock player was not followed
    private static long lastPosition = -1;

    public PlayListTimeBase() {
    }

    /**
     * Called by the engine when it starts playing for the player.
     */
    public static synchronized void setClock(AbstractPlayer player) {
        // Time up to now is counted under the old clock before switching.
        advance();
        clock = player;
        // With -1, the first reading for the new player uses the system clock rather than a
        // distance from another player's position.
        lastPosition = -1;
    }

    public Time getTime() {
        return new Time(getNanoseconds());
    }

    public long getNanoseconds() {
        synchronized (PlayListTimeBase.class) {
            return advance();
        }
    }

    /**
     * Moves the time to now. Only unsynchronized engine members are used here, as the engine
     * sets the clock while holding its own lock.
     */
    private static long advance() {
        long system = System.nanoTime();
        long delta = system - lastSystem;
        long position = -1;
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        if (clock != null && clock == pce.getPlayer() && pce.getCurrentPlayListId() != -1
                && clock.getState() == Controller.Started) {
            position = pce.getMediaNanoseconds();
            float rate = pce.getRate();
            if (lastPosition != -1 && rate != 0.0f) {
                // Example: the presentation moved 2 s at rate 2.0, so the time advances 1 s; 0.5 s
                // at rate 0.5 also gives 1 s. A backward move is ignored and the system delta is
                // used instead.
                long moved = (long) ((position - lastPosition) / rate);
                if (moved >= 0) {
                    delta = moved;
                }
            }
        }
        lastSystem = system;
        // Stored as -1 while not following, so following resumes from a fresh reading.
        lastPosition = position;
        // Every delta used is at least zero, so the time never decreases.
        time += delta;
        return time;
    }
}
