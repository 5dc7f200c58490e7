/*
 * Adds the background preferences 10 and 11 to the screen template. It checks a background
 * configuration against the template that the configuration describes itself with.
 */
package org.havi.ui;

public class HBackgroundConfigTemplate extends HScreenConfigTemplate
{
    public static final int CHANGEABLE_SINGLE_COLOR = 10;

    public static final int STILL_IMAGE = 11;

    public HBackgroundConfigTemplate() {
    }

    public boolean isConfigSupported(HBackgroundConfiguration config) {
        return isConfigSupported(config.getConfigTemplate());
    }
}
