/*
 * Drives the default background device from inside a test application's context. It paints a solid
 * colour and a still image on the current flat configuration, then a left and right image pair on
 * the configuration found with a required two-plane stereo template. Images come from a minimal
 * PNG header, either loaded first through the asynchronous listener or left for displayImage to
 * decode from a file. Each change needs the device reserved. Each test that reserves puts the flat
 * configuration back and releases, so later tests find the shared device as they expect.
 */
package org.havi.ui;

import static org.havi.ui.HScreenConfigTemplate.*;
import static org.havi.ui.TestApps.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tv.graphics.AlphaColor;

import org.havi.ui.event.HBackgroundImageEvent;
import org.havi.ui.event.HBackgroundImageListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.midebex.s3d.ui.HBackgroundConfigTemplateS3D;
import org.midebex.s3d.ui.HBackgroundConfigurationS3D;
import org.midebex.s3d.ui.S3DProperty;

class HBackgroundConfigurationTest {

    final HBackgroundDevice bg = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();

    @BeforeAll
    static void startStack() {
        // Runs before any test instance exists, so the stack is up when the bg field is
        // initialised.
        start();
    }

    /** The header of a PNG image of the given size, all the device's decoder reads. */
    static byte[] png(int width, int height) {
        // Width and height each go in as two bytes, high byte first, with the two bytes above them
        // zero: 1920 gives 0x07 then 0x80, and a size above 65535 loses its upper bits.
        byte[] b = { (byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R',
                     0, 0, (byte)(width >> 8), (byte)width, 0, 0, (byte)(height >> 8), (byte)height };
        return b;
    }

    /**
     * Starts the load and waits up to 5 s for either callback; both push the event ID, so a failed
     * load shows as a different ID and a timeout as null, each failing the assertEquals.
     */
    static HBackgroundImage loaded(byte[] data) throws Exception {
        HBackgroundImage image = new HBackgroundImage(data);
        BlockingQueue<Integer> ids = new LinkedBlockingQueue<>();
        image.load(new HBackgroundImageListener() {
            public void imageLoaded(HBackgroundImageEvent e) { ids.add(e.getID()); }
            public void imageLoadFailed(HBackgroundImageEvent e) { ids.add(e.getID()); }
        });
        assertEquals(HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED, ids.poll(5, TimeUnit.SECONDS));
        return image;
    }

    /** Job 6: colour, a still image, then a stereo image pair on a two-plane background. */
    @Test
    void applicationPaintsBackground() throws Exception {
        HBackgroundConfiguration flat = bg.getCurrentConfiguration();
        HBackgroundConfigTemplateS3D t = new HBackgroundConfigTemplateS3D();
        t.setPreference(HBackgroundConfigTemplateS3D.S3D, S3DProperty.TWO_PLANES, REQUIRED);
        // Cast to the S3D type for its two-argument displayImage, which takes the image pair.
        HBackgroundConfigurationS3D stereo = (HBackgroundConfigurationS3D)bg.getBestConfiguration(t);
        // Loaded outside the application context, before the device is reserved.
        HBackgroundImage left = loaded(png(1920, 1080));
        HBackgroundImage right = loaded(png(1920, 1080));
        in(APP, () -> {
            assertTrue(bg.reserveDevice(CLIENT));
            // Fully opaque at alpha 255; getColor is compared with a plain Color of the same red,
            // green and blue.
            flat.setColor(new AlphaColor(0, 64, 128, 255));
            assertEquals(new Color(0, 64, 128), flat.getColor());
            ((HStillImageBackgroundConfiguration)flat).displayImage(new HBackgroundImage(png(1920, 1080)));

            assertTrue(bg.setBackgroundConfiguration(stereo));
            stereo.displayImage(left, right);
            // While the stereo configuration is current, a single image is refused with
            // HConfigurationException.
            assertThrows(HConfigurationException.class, () -> stereo.displayImage(left));
            // The flat configuration goes back before release so the other tests start from it.
            assertTrue(bg.setBackgroundConfiguration(flat));
            bg.releaseDevice();
        });
    }

    /** A stereo pair of image files not loaded beforehand is decoded when it is displayed. */
    @Test
    void stereoPairNotLoadedIsDisplayed(@TempDir Path dir) throws Exception {
        HBackgroundConfiguration flat = bg.getCurrentConfiguration();
        HBackgroundConfigTemplateS3D t = new HBackgroundConfigTemplateS3D();
        t.setPreference(HBackgroundConfigTemplateS3D.S3D, S3DProperty.TWO_PLANES, REQUIRED);
        HBackgroundConfigurationS3D stereo = (HBackgroundConfigurationS3D)bg.getBestConfiguration(t);
        Path left = Files.write(dir.resolve("left.png"), png(1920, 1080));
        Path right = Files.write(dir.resolve("right.png"), png(1920, 1080));
        in(APP, () -> {
            assertTrue(bg.reserveDevice(CLIENT));
            assertTrue(bg.setBackgroundConfiguration(stereo));
            // Images built from file names with no load call; the test passes if displayImage
            // decodes them without throwing.
            stereo.displayImage(new HBackgroundImage(left.toString()), new HBackgroundImage(right.toString()));
            assertTrue(bg.setBackgroundConfiguration(flat));
            bg.releaseDevice();
        });
    }

    /** Translucent colours, a non-current configuration and a background not held are refused. */
    @Test
    void backgroundErrors() throws Exception {
        HStillImageBackgroundConfiguration flat = (HStillImageBackgroundConfiguration)bg.getCurrentConfiguration();
        HBackgroundImage image = new HBackgroundImage(png(720, 480));
        // Outside any reservation, displaying is refused with a permission exception even on the
        // current configuration.
        assertThrows(HPermissionDeniedException.class, () -> flat.displayImage(image));
        in(APP, () -> {
            assertTrue(bg.reserveDevice(CLIENT));
            // Alpha 128 is translucent and refused, where alpha 255 in the first test is accepted.
            assertThrows(HConfigurationException.class, () -> flat.setColor(new AlphaColor(0, 0, 0, 128)));
            // Index 1 is taken as a configuration other than the current one; displaying on it is
            // refused.
            HStillImageBackgroundConfiguration other = (HStillImageBackgroundConfiguration)bg.getConfigurations()[1];
            assertThrows(HConfigurationException.class, () -> other.displayImage(image));
            // Eight zero bytes give no readable header, so the display fails with IOException
            // rather than a configuration error.
            assertThrows(java.io.IOException.class, () -> flat.displayImage(new HBackgroundImage(new byte[8])));
            flat.displayImage(image);
            bg.releaseDevice();
        });
    }
}
