/*
 * Plays short disc sounds through JMF players created by Manager, with the module started once for
 * the class. Each test queues its player's ControllerEvents, and next picks out the next event of
 * a given type. One test walks a player through realize, prefetch, start, a stop time, deallocate
 * and close. The other checks the error or exception JMF defines for each call made in the wrong
 * state.
 */
package com.draratro.mhpstack.javax.media;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.system.BDJModule;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AbstractPlayerTest {

    @BeforeAll
    static void startModule() {
        BDJModule.getInstance().start();
    }

    /**
     * Drops events of other types, so callers must ask for events in arrival order. Five seconds
     * with no event fails with the missing type's name.
     */
    private static ControllerEvent next(BlockingQueue events, Class type) throws InterruptedException {
        while (true) {
            ControllerEvent e = (ControllerEvent) events.poll(5, TimeUnit.SECONDS);
            assertNotNull(e, "no " + type.getSimpleName());
            if (type.isInstance(e))
                return e;
        }
    }

    /**
     * A sound player started the way the title context starts one: start() under a lock, then
     * wait on that lock for the StartEvent, which arrives through the player's listener thread.
     */
    @Test
    void soundPlayerRunsThroughTheStates() throws Exception {
        final Player p = Manager.createPlayer(new MediaLocator("bd://SOUND:02"));
        final BlockingQueue events = new LinkedBlockingQueue();
        final Object lock = new Object();
        // Adds and notifies under the lock the test holds while starting. The listener thread
        // therefore blocks until the test's wait releases that lock.
        p.addControllerListener(e -> {
            synchronized (lock) {
                events.add(e);
                lock.notifyAll();
            }
        });
        // A sound player offers panning but no angle control.
        assertNotNull(p.getControl("org.bluray.media.PanningControl"));
        assertNull(p.getControl("org.bluray.media.AngleControl"));
        synchronized (lock) {
            p.start();
            // Waits at most 50 times 100 ms, about five seconds. wait releases the lock so the
            // listener can deliver its events, and its notifyAll ends each wait early.
            for (int i = 0; i < 50 && p.getState() != Controller.Started; i++)
                lock.wait(100);
        }
        next(events, RealizeCompleteEvent.class);
        next(events, PrefetchCompleteEvent.class);
        next(events, StartEvent.class);
        assertNotNull(p.getGainControl());

        // A stop time of 0.05 s while started makes the player post the change, then stop there
        // and return to Prefetched with the stop time cleared to Clock.RESET.
        p.setStopTime(new Time(0.05));
        next(events, StopTimeChangeEvent.class);
        next(events, StopAtTimeEvent.class);
        assertEquals(Controller.Prefetched, p.getState());
        assertSame(Clock.RESET, p.getStopTime());
        long stoppedAt = p.getMediaNanoseconds();
        // 0.05 s is 50,000,000 ns, so the media time must have reached the stop time.
        assertTrue(stoppedAt >= 50000000L, "stopped at " + stoppedAt);
        Thread.sleep(20);
        assertEquals(stoppedAt, p.getMediaNanoseconds(), "clock frozen while stopped");

        // Deallocating a Prefetched player posts DeallocateEvent, a StopEvent subtype, and leaves
        // the player Realized.
        p.deallocate();
        assertEquals(DeallocateEvent.class, next(events, StopEvent.class).getClass());
        assertEquals(Controller.Realized, p.getState());
        p.close();
        next(events, ControllerClosedEvent.class);
    }

    /** The JMF errors of calls made in the wrong state. */
    @Test
    void callsInTheWrongStateFail() throws Exception {
        Player p = Manager.createPlayer(new MediaLocator("bd://SOUND:01"));
        BlockingQueue events = new LinkedBlockingQueue();
        p.addControllerListener(events::add);
        // Before prefetch, syncStart fails with NotPrefetchedError; before realize, the time base
        // and stop time calls fail with NotRealizedError.
        assertThrows(NotPrefetchedError.class, () -> p.syncStart(new Time(0)));
        assertThrows(NotRealizedError.class, () -> p.getTimeBase());
        assertThrows(NotRealizedError.class, () -> p.setTimeBase(null));
        assertThrows(NotRealizedError.class, () -> p.setStopTime(new Time(1.0)));
        p.prefetch();
        next(events, PrefetchCompleteEvent.class);
        // Prefetched but not started, so mapping to the time base fails while the clock is
        // stopped.
        assertThrows(ClockStoppedException.class, () -> p.mapToTimeBase(new Time(0)));
        // Starts at the time base's current time, after which a second syncStart throws
        // ClockStartedError.
        p.syncStart(p.getTimeBase().getTime());
        assertThrows(ClockStartedError.class, () -> p.syncStart(new Time(0)));
        next(events, StartEvent.class);
        // deallocate and setTimeBase are refused while the clock runs.
        assertThrows(ClockStartedError.class, () -> p.deallocate());
        assertThrows(ClockStartedError.class, () -> p.setTimeBase(null));
        p.setStopTime(new Time(10.0));
        // Once a stop time is set on a started player, it cannot be replaced by another.
        assertThrows(StopTimeSetError.class, () -> p.setStopTime(new Time(20.0)));
        p.stop();
        // stop posts StopByRequestEvent and returns the player to Prefetched.
        assertEquals(StopByRequestEvent.class, next(events, StopEvent.class).getClass());
        assertEquals(Controller.Prefetched, p.getState());
        p.close();
    }
}
