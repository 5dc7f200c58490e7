/*
 * Adds the graphics preferences 12 to 14 to the screen template. It checks a graphics
 * configuration against the template that configuration reports.
 */
package org.havi.ui;

public class HGraphicsConfigTemplate extends HScreenConfigTemplate
{
    public static final int VIDEO_MIXING = 12;

    public static final int MATTE_SUPPORT = 13;

    public static final int IMAGE_SCALING_SUPPORT = 14;

    public HGraphicsConfigTemplate() {
    }

    public boolean isConfigSupported(HGraphicsConfiguration config) {
        return isConfigSupported(config.getConfigTemplate());
    }
}
