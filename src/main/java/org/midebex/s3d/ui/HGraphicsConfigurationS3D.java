/*
 * Reads and changes the graphics plane offset, which is held by the VideoSystem singleton rather
 * than by this object. Reading has no checks. Setting must pass a range check, device ownership,
 * current-configuration and non-2D-output checks, in that order.
 */
package org.midebex.s3d.ui;

import com.draratro.bdjstack.javax.media.controls.VideoSystem;
import com.draratro.bdjstack.org.havi.ui.ConfigurationManager;
import com.draratro.bdjstack.org.havi.ui.GraphicsConfiguration;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;

import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HPermissionDeniedException;

public class HGraphicsConfigurationS3D extends HGraphicsConfiguration {

    protected HGraphicsConfigurationS3D() {
        super();
    }

    public int getOffsetValue() {
        // The value comes straight from VideoSystem, so it is whatever was last set there.
        return VideoSystem.getInstance().getGraphicsPlaneOffsetValue();
    }

    public void setOffsetValue(int graphicsOffset) throws HPermissionDeniedException, HConfigurationException {
        // Accepts -127 to 127 inclusive. A value of 128 throws HConfigurationException before any
        // permission check.
        if ((graphicsOffset < -127) || (graphicsOffset > 127)) throw new HConfigurationException();
        if (!ResourceManager.getInstance().isOwner(this.getDevice(), Resource.GRAPHICS_DEVICE)) throw new HPermissionDeniedException();
        if (this.getDevice().getCurrentConfiguration().equals(this) == false) throw new HPermissionDeniedException();
        // Setting is refused when ConfigurationManager reports this configuration's S3D property
        // as 2D output.
        if (ConfigurationManager.isTwod(((GraphicsConfiguration) this).getS3D())) throw new HPermissionDeniedException();
        VideoSystem.getInstance().setGraphicsPlaneOffsetValue(graphicsOffset);
    }
}
