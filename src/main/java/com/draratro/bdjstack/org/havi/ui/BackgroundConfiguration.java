package com.draratro.bdjstack.org.havi.ui;

import org.midebex.s3d.ui.HBackgroundConfigurationS3D;
import org.midebex.s3d.ui.S3DProperty;

public class BackgroundConfiguration extends org.midebex.s3d.ui.HBackgroundConfigurationS3D
{
    public BackgroundConfiguration(int resolution, int displayAspectRatio) {
        throw new UnsupportedOperationException();
    }

    public BackgroundConfiguration(int resolution, int displayAspectRatio, S3DProperty s3d) {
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
