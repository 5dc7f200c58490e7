package com.draratro.bdjstack.org.havi.ui;

import org.midebex.s3d.ui.HGraphicsConfigurationS3D;
import org.midebex.s3d.ui.S3DProperty;

public class GraphicsConfiguration extends org.midebex.s3d.ui.HGraphicsConfigurationS3D
{
    public GraphicsConfiguration(int resolution, int displayAspectRatio) {
        throw new UnsupportedOperationException();
    }

    public GraphicsConfiguration(int resolution, int displayAspectRatio, S3DProperty s3d) {
        throw new UnsupportedOperationException();
    }

    public int getResolution() {
        throw new UnsupportedOperationException();
    }

    public int getDisplayAspectRatio() {
        throw new UnsupportedOperationException();
    }

    public S3DProperty getS3D() {
        throw new UnsupportedOperationException();
    }
}
