/*
 * Checks video scaling of playlist 1's player through the AWT video size control and the
 * background video presentation control, both as a preset before playback and while playing. Each
 * test realizes a player whose events feed a queue, changes the size or transformation, and in
 * finally returns the size, the properties or the preset to their earlier state and closes the
 * player.
 */
package com.draratro.bdjstack.javax.media.controls;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.bdjstack.system.BDJModule;

import java.awt.Rectangle;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.ControllerEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VideoSizeTest {

    /** The stack starts. */
    @BeforeAll
    static void startModule() {
        BDJModule.getInstance().start();
    }

    /**
     * The loop polls with a five-second timeout and fails on silence. Events of other types are
     * dropped until one of the requested type arrives.
     */
    static void await(BlockingQueue<ControllerEvent> events, Class<?> type) throws InterruptedException {
        ControllerEvent e;
        do {
            e = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(e, "no " + type.getSimpleName());
        } while (!type.isInstance(e));
    }

    /** Playlist 1's player, realized; its events go to the queue. */
    static Player realized(BlockingQueue<ControllerEvent> events) throws Exception {
        Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
        p.addControllerListener(events::add);
        p.realize();
        // Waits for RealizeCompleteEvent, so the caller gets a realized player.
        await(events, RealizeCompleteEvent.class);
        return p;
    }

    /**
     * Job 13: a size preset before playback is applied when the playlist starts; during playback
     * a transformation moves the video.
     */
    @Test
    void applicationScalesVideo() throws Exception {
        BlockingQueue<ControllerEvent> events = new LinkedBlockingQueue<>();
        Player p = realized(events);
        AWTVideoSizeControl size = (AWTVideoSizeControl)p.getControl("javax.tv.media.AWTVideoSizeControl");
        BackgroundVideoPresentationControl bvp =
            (BackgroundVideoPresentationControl)p.getControl("org.dvb.media.BackgroundVideoPresentationControl");
        Rectangle full = new Rectangle(0, 0, 1920, 1080);
        // The destination is the top-right quarter-area of a 1920x1080 screen: x 960, y 0, size
        // 960x540.
        AWTVideoSize half = new AWTVideoSize(full, new Rectangle(960, 0, 960, 540));
        try {
            // A 700x400 destination is refused with false, while the exact half size is accepted
            // and read back unchanged.
            assertFalse(size.setSize(new AWTVideoSize(full, new Rectangle(960, 0, 700, 400))));
            assertTrue(size.setSize(half));
            assertEquals(half, size.getSize());

            p.start();
            await(events, StartEvent.class);
            // The size set before playback is still in effect after the playlist starts.
            assertEquals(half, size.getSize());

            // A scale of 0.25 at normalized position (0, 0.75) gives 1920*0.25 = 480 by 1080*0.25
            // = 270 at y 0.75*1080 = 810. That is the rectangle asserted below, and
            // getClosestMatch returns the same object because the request is supported exactly.
            VideoTransformation corner = new VideoTransformation(null, 0.25f, 0.25f, new HScreenPoint(0f, 0.75f));
            assertSame(corner, bvp.getClosestMatch(corner));
            assertTrue(bvp.setVideoTransformation(corner));
            assertEquals(new AWTVideoSize(full, new Rectangle(0, 810, 480, 270)), size.getSize());
            assertEquals(new HScreenPoint(0f, 0.75f), bvp.getVideoTransformation().getVideoPosition());
        } finally {
            // The default size is restored even if an assertion failed.
            size.setSize(size.getDefaultSize());
            p.close();
        }
    }

    /**
     * Before playback, a full-screen SD preset above scale one keeps its normalized
     * horizontal position of 240 pixels on 1920.
     */
    @Test
    void presetAboveFullScaleKeepsPosition() throws Exception {
        BlockingQueue<ControllerEvent> events = new LinkedBlockingQueue<>();
        Player p = realized(events);
        BackgroundVideoPresentationControl bvp =
            (BackgroundVideoPresentationControl)p.getControl("org.dvb.media.BackgroundVideoPresentationControl");
        // The properties are copied, so the full-screen SD flag can be undone in finally.
        Properties saved = (Properties) System.getProperties().clone();
        try {
            System.setProperty("bluray.video.fullscreenSD", "YES");
            // Re-reads the properties, so the new flag takes effect.
            SysProfile.init();
            // The engine has not started, so the transformation set next is only a preset.
            assertFalse(PlaybackControlEngine.getInstance().isStarted());
            // Scale 1.875 with x position 240/1920 = 0.125. The getter must return the very same
            // transformation, position included.
            VideoTransformation wide = new VideoTransformation(null, 1.875f, 1.875f, new HScreenPoint(240f / 1920, 0f));
            assertTrue(bvp.setVideoTransformation(wide));
            assertEquals(wide, bvp.getVideoTransformation());
        } finally {
            System.setProperties(saved);
            SysProfile.init();
            // The earlier properties and profile are restored, and the preset is cleared.
            PlaybackControlEngine.getInstance().presetVideoSize(null);
            p.close();
        }
    }
}
