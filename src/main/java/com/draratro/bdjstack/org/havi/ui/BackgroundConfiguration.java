package com.draratro.bdjstack.org.havi.ui;

import java.awt.Dimension;

import org.midebex.s3d.ui.HBackgroundConfigurationS3D;
import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HScreen;

/**
 * Background configuration keyed by resolution code, display aspect code and 3D property. It
 * shows a single colour, a still image or, on two planes, a stereo image pair.
 */
public class BackgroundConfiguration extends org.midebex.s3d.ui.HBackgroundConfigurationS3D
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
    public BackgroundConfiguration(int resolution, int displayAspectRatio) {
        this(resolution, displayAspectRatio, S3DProperty.TWOD_OUTPUT);
    }

    public BackgroundConfiguration(int resolution, int displayAspectRatio, S3DProperty s3d) {
        this.res = resolution;
        this.dar = displayAspectRatio;
        this.s3d = s3d;
    }

    public HBackgroundDevice getDevice() {
        // Always the default background device of the default screen, whatever the codes.
        return HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();
    }

    public Dimension getPixelAspectRatio() {
        return ConfigurationManager.getPixelAspectRatio(res, dar, false);
    }

    public Dimension getPixelResolution() {
        return ConfigurationManager.getPixelResolution(res);
    }

    /**
     * The template also requires this configuration's 3D property (preference 17).
     */
    public HBackgroundConfigTemplate getConfigTemplate() {
        // Starting from the base template keeps its other preferences. Resolving it again then
        // matches only configurations with the same 3D property.
        HBackgroundConfigTemplate template = super.getConfigTemplate();
        template.setPreference(17, getS3D(), 1);
        return template;
    }

    /**
     * Fills the background plane with the colour.
     */
    protected void setColor(int r, int g, int b) {
        // The colour goes to the ConfigurationManager instance; this configuration records nothing
        // of it.
        ConfigurationManager.getInstance().setBackgroundDeviceColor(r, g, b);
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
