/*
 * Exercises the default screen's video, graphics and background devices together. A graphics
 * change moves the other devices' resolution and fires listener events, templates resolve coherent
 * stereo sets, and a reservation held by another application gates which changes go through.
 * Changes run inside the test applications' contexts with a shared client. Each test sets its
 * starting configuration back, and most also release, since all tests act on the same devices.
 * Events are collected in blocking queues and polled with a timeout, so a missing event fails as
 * null and an unwanted one is caught by a short poll that must return null.
 */
package org.havi.ui;

import static org.havi.ui.HScreenConfigTemplate.*;
import static org.havi.ui.TestApps.*;
import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.javax.media.controls.VideoSystem;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bluray.ui.BDVideoConfigTemplate;
import org.havi.ui.event.HScreenConfigurationListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.midebex.s3d.ui.HGraphicsConfigTemplateS3D;
import org.midebex.s3d.ui.HVideoConfigTemplateS3D;
import org.midebex.s3d.ui.S3DProperty;

class HScreenTest {

    final HScreen screen = HScreen.getDefaultHScreen();
    final HVideoDevice video = screen.getDefaultHVideoDevice();
    final HGraphicsDevice gfx = screen.getDefaultHGraphicsDevice();

    @BeforeAll
    static void startStack() {
        start();
    }

    /**
     * Only pixel resolution is required, so any other property is left to the device's choice
     * among the matching configurations.
     */
    HGraphicsConfiguration graphics(int width, int height) {
        HGraphicsConfigTemplate t = new HGraphicsConfigTemplate();
        t.setPreference(PIXEL_RESOLUTION, new Dimension(width, height), REQUIRED);
        return gfx.getBestConfiguration(t);
    }

    /** Job 5: a 720p graphics configuration moves the whole screen; the video device reports it. */
    @Test
    void applicationSetsGraphicsConfiguration() throws Exception {
        // Kept so the starting configuration can be restored at the end.
        HGraphicsConfiguration hd = gfx.getCurrentConfiguration();
        HGraphicsConfiguration hd720 = graphics(1280, 720);
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        // Records the source device of each configuration event.
        HScreenConfigurationListener l = e -> events.add(e.getSource());
        video.addScreenConfigurationListener(l);
        in(APP, () -> {
            assertTrue(gfx.reserveDevice(CLIENT));
            // The listener sits on the video device, not the graphics one, so its event shows the
            // change reaching video.
            assertTrue(gfx.setGraphicsConfiguration(hd720));
        });
        assertSame(video, events.poll(5, TimeUnit.SECONDS));
        assertSame(hd720, gfx.getCurrentConfiguration());
        // Both the video and the background resolution follow the graphics change to 1280x720.
        assertEquals(new Dimension(1280, 720), video.getCurrentConfiguration().getPixelResolution());
        assertEquals(new Dimension(1280, 720), screen.getDefaultHBackgroundDevice().getCurrentConfiguration().getPixelResolution());
        in(APP, () -> {
            assertTrue(gfx.setGraphicsConfiguration(hd));
            gfx.releaseDevice();
        });
        // Removed after the restore; that restore's event is left unread and the resolution is
        // checked directly.
        video.removeScreenConfigurationListener(l);
        assertEquals(new Dimension(1920, 1080), video.getCurrentConfiguration().getPixelResolution());
    }

    /**
     * A listener added with a template the configuration does not meet is told at once, alone, and
     * stays registered for later changes; on each of the three devices.
     */
    @Test
    void templateListenerIsToldAloneAndRegistered() throws Exception {
        HGraphicsConfiguration hd = gfx.getCurrentConfiguration();
        // Parallel arrays: templates[i] is the template kind matching devices[i].
        HScreenDevice[] devices = { video, gfx, screen.getDefaultHBackgroundDevice() };
        HScreenConfigTemplate[] templates = { new HVideoConfigTemplate(), new HGraphicsConfigTemplate(), new HBackgroundConfigTemplate() };
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        BlockingQueue<Object> others = new LinkedBlockingQueue<>();
        HScreenConfigurationListener l = e -> events.add(e.getSource());
        HScreenConfigurationListener other = e -> others.add(e.getSource());
        try {
            for (int i = 0; i < devices.length; i++) {
                // 720x576 is required, which the current configurations do not meet, so adding l
                // with this template must report an event at once.
                templates[i].setPreference(PIXEL_RESOLUTION, new Dimension(720, 576), REQUIRED);
                // other is added without a template; it must get nothing from l's registration,
                // checked by the 500 ms poll below.
                devices[i].addScreenConfigurationListener(other);
                devices[i].addScreenConfigurationListener(l, templates[i]);
                assertSame(devices[i], events.poll(5, TimeUnit.SECONDS));
            }
            // Null means the immediate reports went to l alone.
            assertNull(others.poll(500, TimeUnit.MILLISECONDS));
            in(APP, () -> {
                assertTrue(gfx.reserveDevice(CLIENT));
                assertTrue(gfx.setGraphicsConfiguration(graphics(1280, 720)));
            });
            Set<Object> later = new HashSet<>();
            // One event per device after the 720p change shows l stayed registered on all three;
            // the Set ignores the order of arrival.
            for (int i = 0; i < devices.length; i++) later.add(events.poll(5, TimeUnit.SECONDS));
            assertEquals(Set.of(devices), later);
        } finally {
            for (HScreenDevice d : devices) {
                d.removeScreenConfigurationListener(l);
                d.removeScreenConfigurationListener(other);
            }
            // Runs even after a failure, so its setGraphicsConfiguration result is not asserted.
            in(APP, () -> {
                gfx.setGraphicsConfiguration(hd);
                gfx.releaseDevice();
            });
        }
    }

    /** Job 5: stereo templates resolved together, then set as one coherent set. */
    @Test
    void coherentStereoConfigurations() throws Exception {
        // Video requires two planes and graphics one plane; the coherent set holds one
        // configuration per template, in the templates' order.
        HVideoConfigTemplateS3D v = new HVideoConfigTemplateS3D();
        v.setPreference(HVideoConfigTemplateS3D.S3D, S3DProperty.TWO_PLANES, REQUIRED);
        HGraphicsConfigTemplateS3D g = new HGraphicsConfigTemplateS3D();
        g.setPreference(HGraphicsConfigTemplateS3D.S3D, S3DProperty.ONE_PLANE, REQUIRED);
        HScreenConfiguration[] set = screen.getCoherentScreenConfigurations(new HScreenConfigTemplate[] { v, g });
        assertTrue(v.isConfigSupported((HVideoConfiguration)set[0]));
        assertTrue(g.isConfigSupported((HGraphicsConfiguration)set[1]));
        // The current graphics configuration fails the one-plane template, so applying the set is
        // a real change.
        assertFalse(g.isConfigSupported(gfx.getCurrentConfiguration()));

        in(APP, () -> {
            assertTrue(gfx.reserveDevice(CLIENT));
            // Only the graphics device is reserved, and the set that includes a video
            // configuration is still accepted.
            assertTrue(screen.setCoherentScreenConfigurations(set));
            assertTrue(v.isConfigSupported(video.getCurrentConfiguration()));
            assertTrue(g.isConfigSupported(gfx.getCurrentConfiguration()));
            // Both defaults go back before release; afterwards graphics is checked to be on its
            // default again.
            assertTrue(screen.setCoherentScreenConfigurations(new HScreenConfiguration[] {
                video.getDefaultConfiguration(), gfx.getDefaultConfiguration() }));
            gfx.releaseDevice();
        });
        assertSame(gfx.getDefaultConfiguration(), gfx.getCurrentConfiguration());
    }

    /**
     * A device another application holds blocks changes that move it, except 960x540 graphics;
     * a coherent set needs one reserved device.
     */
    @Test
    void configurationPermissions() throws Exception {
        HGraphicsConfiguration hd = gfx.getCurrentConfiguration();
        // OTHER holds the video device until the finally block.
        in(OTHER, () -> assertTrue(video.reserveDevice(CLIENT)));
        try {
            in(APP, () -> {
                // A second reservation from APP fails while OTHER holds it.
                assertFalse(video.reserveDevice(CLIENT));
                assertThrows(HPermissionDeniedException.class, () -> gfx.setGraphicsConfiguration(graphics(1280, 720)));
                assertTrue(gfx.setGraphicsConfiguration(graphics(960, 540)));
            });
            // Video stayed at 1920x1080 even though the 960x540 graphics change was accepted.
            assertEquals(new Dimension(1920, 1080), video.getCurrentConfiguration().getPixelResolution());
        } finally {
            in(OTHER, () -> video.releaseDevice());
        }
        // Outside any application context and with nothing reserved, a coherent set holding the
        // starting configuration is refused.
        assertThrows(HPermissionDeniedException.class,
            () -> screen.setCoherentScreenConfigurations(new HScreenConfiguration[] { hd }));
        // Sets the starting graphics configuration back for the tests that follow.
        in(APP, () -> assertTrue(gfx.setGraphicsConfiguration(hd)));
    }

    /** A change the device reports keeps the 4:3 configuration an application set. */
    @Test
    void deviceReportKeepsAspectRatio() throws Exception {
        HGraphicsConfiguration hd = gfx.getCurrentConfiguration();
        HGraphicsConfigTemplate t = new HGraphicsConfigTemplate();
        // Both 720x480 and an 11:10 pixel aspect ratio are required.
        t.setPreference(PIXEL_RESOLUTION, new Dimension(720, 480), REQUIRED);
        t.setPreference(PIXEL_ASPECT_RATIO, new Dimension(11, 10), REQUIRED);
        HGraphicsConfiguration sd = gfx.getBestConfiguration(t);
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        HScreenConfigurationListener l = e -> events.add(e.getSource());
        video.addScreenConfigurationListener(l);
        try {
            in(APP, () -> {
                assertTrue(gfx.reserveDevice(CLIENT));
                assertTrue(gfx.setGraphicsConfiguration(sd));
            });
            assertSame(video, events.poll(5, TimeUnit.SECONDS));
            // Simulates the device reporting a change with code 2; no event may follow within 500
            // ms and the application's configuration must stay current.
            VideoSystem.deviceConfigurationChanged(2);
            assertNull(events.poll(500, TimeUnit.MILLISECONDS));
            assertSame(sd, gfx.getCurrentConfiguration());
        } finally {
            video.removeScreenConfigurationListener(l);
            in(APP, () -> {
                gfx.setGraphicsConfiguration(hd);
                gfx.releaseDevice();
            });
        }
    }

    /** Keep-resolution video stays 1920x1080 and is placed in the template's area of the screen. */
    @Test
    void keepResolutionPlacesVideo() throws Exception {
        HVideoConfiguration full = video.getCurrentConfiguration();
        // The lower right quarter: x and y at 0.5, width and height 0.5.
        HScreenRectangle quarter = new HScreenRectangle(0.5f, 0.5f, 0.5f, 0.5f);
        BDVideoConfigTemplate t = new BDVideoConfigTemplate();
        t.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, REQUIRED);
        t.setPreference(SCREEN_RECTANGLE, quarter, REQUIRED);
        // KEEP_RESOLUTION and the rectangle are both required.
        HVideoConfiguration keep = video.getBestConfiguration(t);
        in(APP, () -> {
            assertTrue(video.reserveDevice(CLIENT));
            assertTrue(video.setVideoConfiguration(keep));
            assertEquals(quarter, video.getCurrentConfiguration().getScreenArea());
            // The video system's output rectangle follows the configuration's screen area.
            assertEquals(quarter, ((VideoSystem)VideoSystem.getInstance()).getVideoScreenRect());
            assertTrue(video.setVideoConfiguration(full));
            video.releaseDevice();
        });
        // Back on the full configuration the rectangle covers the whole screen, from 0,0 with
        // width and height 1.
        assertEquals(new HScreenRectangle(0, 0, 1, 1), ((VideoSystem)VideoSystem.getInstance()).getVideoScreenRect());
    }
}
