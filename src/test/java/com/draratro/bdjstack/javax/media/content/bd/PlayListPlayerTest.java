/*
 * Plays the sample disc's playlists through the JMF Manager and checks state changes, timing,
 * decoder sharing, playback controls and stream selection from the locator. Each test gathers
 * controller events in a queue. next waits for a given event type and drops the others, so tests
 * check order only among the types they ask for. BDJModule is started once for all tests in the
 * class.
 */
package com.draratro.bdjstack.javax.media.content.bd;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine;
import com.draratro.bdjstack.system.BDJModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.*;

import org.bluray.media.*;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.dvb.dsmcc.DSMCCStreamEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Playlists of the sample disc (playlist 1: 16 s, items at 0 and 10 s, mark 1 at 5 s; playlist 2: 3 s, UO mask 0x30). */
class PlayListPlayerTest {
    /**
     * Nanoseconds per second, for comparing media times and durations.
     */
    static final long S = 1000000000L;

    @BeforeAll
    static void startModule() {
        BDJModule.getInstance().start();
    }

    static javax.media.Player player(String locator, BlockingQueue events) throws Exception {
        javax.media.Player p = Manager.createPlayer(new MediaLocator(locator));
        // Events are queued as they are delivered, so the test thread can wait for them in order.
        p.addControllerListener(events::add);
        return p;
    }

    static Object next(BlockingQueue events, Class type) throws InterruptedException {
        while (true) {
            // Each wait lasts up to five seconds, and a timeout fails with the name of the missing
            // type.
            Object e = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(e, "no " + type.getSimpleName());
            if (type.isInstance(e))
                return e;
        }
    }

    static void started(javax.media.Player p, BlockingQueue events) throws InterruptedException {
        // Calling start on an unrealized player runs realize and prefetch first, so their
        // completion events arrive before StartEvent.
        p.start();
        next(events, RealizeCompleteEvent.class);
        next(events, PrefetchCompleteEvent.class);
        next(events, StartEvent.class);
    }

    @Test
    void playsStopsAtTimeAndOnRequest() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue();
        javax.media.Player p = player("bd://1.PLAYLIST:00001", events);
        assertTrue(p.getControl("org.bluray.media.PlaybackControl") instanceof PlaybackControl);
        started(p, events);
        assertEquals(16 * S, p.getDuration().getNanoseconds());
        long t0 = p.getMediaNanoseconds();
        Thread.sleep(200);
        // After 200 ms of sleep at least 150 ms of media time must have passed, which leaves 50 ms
        // for scheduling.
        assertTrue(p.getMediaNanoseconds() >= t0 + 150000000L, "media time advances");

        // A rate of 0 pauses, and over 100 ms the media time may drift by less than 30 ms.
        assertEquals(0.0f, p.setRate(0.0f));
        long paused = p.getMediaNanoseconds();
        Thread.sleep(100);
        assertTrue(Math.abs(p.getMediaNanoseconds() - paused) < 30000000L, "paused");
        assertEquals(1.0f, p.setRate(1.0f));

        // The stop time is 300 ms ahead; there the player stops, drops back to Prefetched and
        // holds a media time within 30 ms of that point.
        long stop = p.getMediaNanoseconds() + 300000000L;
        p.setStopTime(new Time(stop));
        next(events, StopAtTimeEvent.class);
        assertEquals(Controller.Prefetched, p.getState());
        assertEquals(stop, p.getMediaNanoseconds(), 30000000L, "held at the stop time");

        p.start();
        next(events, StartEvent.class);
        p.stop();
        next(events, StopByRequestEvent.class);
        p.close();
        next(events, ControllerClosedEvent.class);
    }

    @Test
    void locatorWithoutPlayListIsRefused() {
        // Without a PLAYLIST part the locator names no playlist, so no player is made.
        assertThrows(NoPlayerException.class, () -> Manager.createPlayer(new MediaLocator("bd://1")));
    }

    /** The player whose decoder another takes is stopped and deallocated, and told when it is free again. */
    @Test
    void secondPlayerTakesTheDecoder() throws Exception {
        BlockingQueue first = new LinkedBlockingQueue(), second = new LinkedBlockingQueue();
        javax.media.Player p1 = player("bd://1.PLAYLIST:00001", first);
        started(p1, first);
        javax.media.Player p2 = player("bd://1.PLAYLIST:00002", second);
        started(p2, second);
        // Starting the second player takes the decoder from the first, which gets
        // ResourceWithdrawnEvent and then DeallocateEvent and falls back to Realized.
        next(first, ResourceWithdrawnEvent.class);
        next(first, DeallocateEvent.class);
        assertEquals(Controller.Realized, p1.getState());
        assertEquals(Controller.Started, p2.getState());
        // Playlist 2 lasts 3 s, which shows the second player plays its own playlist.
        assertEquals(3 * S, p2.getDuration().getNanoseconds());
        p2.close();
        // Closing the holder frees the decoder, and the first player is told with
        // ResourceReturnedEvent.
        next(first, ResourceReturnedEvent.class);
        p1.close();
    }

    /** Skips and a playlist change while playing move the media time; marks and items reached are reported, marks also as stream events. */
    @Test
    void playbackControlSkips() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue(), reached = new LinkedBlockingQueue();
        javax.media.Player p = player("bd://1.PLAYLIST:00001", events);
        PlaybackControl pc = (PlaybackControl) p.getControl("org.bluray.media.PlaybackControl");
        // Mark and item events go into one queue with the stream events, as strings, so their
        // order can be checked.
        pc.addPlaybackControlListener(new PlaybackListener() {
            public void markReached(PlaybackMarkEvent e) { reached.add("mark " + e.getMarkId()); }
            public void playItemReached(PlaybackPlayItemEvent e) { reached.add("item " + e.getPlayItemId()); }
        });
        new DSMCCStreamEvent(new BDLocator("bd://1.PLAYLIST:00001"))
            .subscribe("1", e -> reached.add("stream event " + e.getEventId()));
        started(p, events);
        // Playback from 0 reaches item 0 and then mark 0 before any skip.
        assertEquals("item 0", reached.poll(5, TimeUnit.SECONDS));
        assertEquals("mark 0", reached.poll(5, TimeUnit.SECONDS));
        pc.skipToMark(1);
        // the two listeners are told on different threads, in either order
        assertEquals(new HashSet(Arrays.asList("mark 1", "stream event 1")),
                     new HashSet(Arrays.asList(reached.poll(5, TimeUnit.SECONDS), reached.poll(5, TimeUnit.SECONDS))));
        // Mark 1 is at 5 s, and half a second of slack covers the time until the check.
        assertEquals(5 * S, p.getMediaNanoseconds(), 500000000L);
        pc.skipToPlayItem(1);
        assertEquals("item 1", reached.poll(5, TimeUnit.SECONDS));
        assertEquals(10 * S, p.getMediaNanoseconds(), 500000000L);
        // A mark the playlist does not have is refused.
        assertThrows(IllegalArgumentException.class, () -> pc.skipToMark(99));
        ((PlayListChangeControl) p.getControl("org.bluray.media.PlayListChangeControl"))
            .selectPlayList(new BDLocator("bd://1.PLAYLIST:00002"));
        // Selecting playlist 2 while playing restarts the media time near 0.
        assertEquals(0, p.getMediaNanoseconds(), 500000000L);
        p.close();
        next(events, ControllerClosedEvent.class);
    }

    /** Closing a stopped player ends its presentation, so the next player's locator tags are in force. */
    @Test
    void closeAfterStopEndsPresentation() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue();
        javax.media.Player p = player("bd://1.PLAYLIST:00002", events);
        started(p, events);
        p.stop();
        next(events, StopByRequestEvent.class);
        p.close();
        next(events, ControllerClosedEvent.class);
        // Closing after the stop leaves the playback engine stopped, so the tagged player below
        // starts a new presentation.
        assertFalse(PlaybackControlEngine.getInstance().isStarted());
        startedWithTags(events);
    }

    /** A player taking the decoder from a playing one selects its locator's streams for its own playlist. */
    @Test
    void tagsInForceWhenTakingTheDecoder() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue();
        javax.media.Player p = player("bd://1.PLAYLIST:00002", events);
        started(p, events);
        // The tagged player starts while playlist 2 is still playing, so it must take the decoder
        // and still apply its tags; its events go to a fresh queue.
        startedWithTags(new LinkedBlockingQueue());
        p.close();
    }

    static void startedWithTags(BlockingQueue events) throws Exception {
        // The locator picks item 1 and sets tag A1 to 3 and tag P to 2, and the checks find 3 in
        // PSR 1 and 2 as the subtitle stream number.
        javax.media.Player p = player("bd://1.PLAYLIST:00001.ITEM:00001.A1:3&P:2", events);
        started(p, events);
        assertEquals(3, RegisterAccess.getInstance().getPSR(1));
        assertEquals(2, ((SubtitlingControl) p.getControl("org.bluray.media.SubtitlingControl")).getCurrentStreamNumber());
        p.close();
        next(events, ControllerClosedEvent.class);
    }

    /**
     * A time asked for off the engine's 45 kHz grid is still reported; a playlist selected
     * before start is played, with its UO mask table.
     */
    @Test
    void mediaTimeEventsPlayListChangeAndUOMask() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue(), reached = new LinkedBlockingQueue();
        javax.media.Player p = player("bd://1.PLAYLIST:00001", events);
        // Realizes only, so the playlist change and the event request below happen before playback
        // starts.
        p.realize();
        next(events, RealizeCompleteEvent.class);
        ((PlayListChangeControl) p.getControl("org.bluray.media.PlayListChangeControl"))
            .selectPlayList(new BDLocator("bd://1.PLAYLIST:00002"));
        UOMaskTableControl uo = (UOMaskTableControl) p.getControl("org.bluray.media.UOMaskTableControl");
        ((MediaTimeEventControl) p.getControl("org.davic.media.MediaTimeEventControl"))
            .notifyWhen(e -> reached.add(e), 200000010L, 7);
        p.start();
        next(events, StartEvent.class);
        // The 3 s duration shows that playlist 2, selected before start, is the one playing.
        assertEquals(3 * S, p.getDuration().getNanoseconds());
        boolean[] table = uo.getMaskedUOTable();
        // Mask 0x30 has bits 4 and 5 set, so entries 4 and 5 are masked while their neighbours 3
        // and 6 are not.
        assertTrue(table[4] && table[5] && !table[3] && !table[6]);
        assertEquals(7, ((MediaTimeEvent) next(reached, MediaTimeEvent.class)).getEventId());
        p.close();
        next(events, ControllerClosedEvent.class);
    }
}
