/*
 * Sets the stereo graphics plane offset through HGraphicsConfigurationS3D and checks that it is
 * accepted only on the current two-plane configuration while APP holds the device. The flat
 * configuration refuses it, as does the stereo one before it is current; after that, -20
 * round-trips through getOffsetValue and 128 is out of range. The last block puts the offset back
 * to 0 and the flat configuration back before release.
 */
package org.midebex.s3d.ui;

import static org.havi.ui.HScreenConfigTemplate.REQUIRED;
import static org.havi.ui.TestApps.*;
import static org.junit.jupiter.api.Assertions.*;

import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HGraphicsConfigurationS3DTest {

    @BeforeAll
    static void startStack() {
        start();
    }

    /**
     * Job 7: on a two-plane graphics configuration the application that holds the device sets the
     * plane offset; out of range values, 2D, other configurations and other applications are
     * refused.
     */
    @Test
    void applicationSetsPlaneOffset() throws Exception {
        HGraphicsDevice gfx = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
        HGraphicsConfigurationS3D flat = (HGraphicsConfigurationS3D)gfx.getCurrentConfiguration();
        HGraphicsConfigTemplateS3D t = new HGraphicsConfigTemplateS3D();
        t.setPreference(HGraphicsConfigTemplateS3D.S3D, S3DProperty.TWO_PLANES, REQUIRED);
        HGraphicsConfigurationS3D stereo = (HGraphicsConfigurationS3D)gfx.getBestConfiguration(t);
        assertNotNull(DirectDrawS3D.getInstance());

        in(APP, () -> {
            assertTrue(gfx.reserveDevice(CLIENT));
            assertThrows(HPermissionDeniedException.class, () -> flat.setOffsetValue(5));
            assertThrows(HPermissionDeniedException.class, () -> stereo.setOffsetValue(5));
            assertTrue(gfx.setGraphicsConfiguration(stereo));
            stereo.setOffsetValue(-20);
            assertEquals(-20, stereo.getOffsetValue());
            assertThrows(HConfigurationException.class, () -> stereo.setOffsetValue(128));
        });
        // Outside APP's context the caller does not hold the device, so even an in-range value on
        // the current stereo configuration is refused.
        assertThrows(HPermissionDeniedException.class, () -> stereo.setOffsetValue(5));
        in(APP, () -> {
            stereo.setOffsetValue(0);
            assertTrue(gfx.setGraphicsConfiguration(flat));
            gfx.releaseDevice();
        });
    }
}
