package com.draratro.bdjstack.org.havi.ui;

import java.awt.Dimension;

import org.midebex.s3d.ui.HGraphicsConfigurationS3D;
import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreen;

/**
 * Graphics configuration keyed by resolution code, display aspect code and 3D property.
 */
public class GraphicsConfiguration extends org.midebex.s3d.ui.HGraphicsConfigurationS3D
{
    /**
     * res and dar are codes handed to ConfigurationManager, not pixel counts or ratios.
     */
    private final int res;
    private final int dar;
    private final S3DProperty s3d;

    /**
     * Configurations built with this constructor are 2D, using TWOD_OUTPUT.
     */
    public GraphicsConfiguration(int resolution, int displayAspectRatio) {
        this(resolution, displayAspectRatio, S3DProperty.TWOD_OUTPUT);
    }

    public GraphicsConfiguration(int resolution, int displayAspectRatio, S3DProperty s3d) {
        this.res = resolution;
        this.dar = displayAspectRatio;
        this.s3d = s3d;
    }

    public HGraphicsDevice getDevice() {
        // Always the default graphics device of the default screen, whatever the codes.
        return HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
    }

    public Dimension getPixelAspectRatio() {
        return ConfigurationManager.getPixelAspectRatio(res, dar, false);
    }

    public Dimension getPixelResolution() {
        return ConfigurationManager.getPixelResolution(res);
    }

    /**
     * The template also requires this configuration's 3D property (preference 17), so resolving it
     * again gives a configuration of the same kind.
     */
    public HGraphicsConfigTemplate getConfigTemplate() {
        // Only preference 17 is added; all other preferences of the base template stay as they
        // are.
        HGraphicsConfigTemplate template = super.getConfigTemplate();
        template.setPreference(17, getS3D(), 1);
        return template;
    }

    public int getResolution() {
        return res;
    }

    public int getDisplayAspectRatio() {
        return dar;
    }

    public S3DProperty getS3D() {
        return s3d;
    }
}
