/*
 * Checks that once SysProfile.init reports stereo BD-J support, the stereoscopic coding type and
 * S3D property constants exist with their names as toString, the MVC type is a CodingType, and a
 * CodingType built with a null name throws NullPointerException.
 */
package org.midebex.s3d.ti;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.core.SysProfile;
import org.bluray.ti.CodingType;
import org.junit.jupiter.api.Test;
import org.midebex.s3d.ui.S3DProperty;

class StereoscopicCodingTypeTest {
    @Test
    void stereoConstantsExistOnStereoProfile() {
        // the sample disc's player: profile 5, stereo BD-J capable (PSR 31, PSR 24)
        SysProfile.init();
        assertTrue(SysProfile.supportsStereoBDJ());
        assertEquals("MPEG4_MVC_VIDEO", StereoscopicCodingType.MPEG4_MVC_VIDEO.toString());
        assertTrue(StereoscopicCodingType.MPEG4_MVC_VIDEO instanceof CodingType);
        assertEquals("TWO_PLANES", S3DProperty.TWO_PLANES.toString());
        assertNotSame(S3DProperty.ONE_PLANE, S3DProperty.TWOD_OUTPUT);
        assertEquals("DTS_HD_AUDIO_XLL", CodingType.DTS_HD_AUDIO_XLL.toString());
        assertThrows(NullPointerException.class, () -> new CodingType(null) {});
    }
}
