/*
 * Video template that judges a configuration by checking the template that configuration builds of
 * itself.
 */
package org.havi.ui;

public class HVideoConfigTemplate extends HScreenConfigTemplate
{
    public static final int GRAPHICS_MIXING = 15;

    public HVideoConfigTemplate() {
    }

    public boolean isConfigSupported(HVideoConfiguration config) {
        return isConfigSupported(config.getConfigTemplate());
    }
}
