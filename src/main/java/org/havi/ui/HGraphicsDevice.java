/*
 * The graphics plane device. Configuration lookups, changes and listener registrations are passed
 * to a single HGraphicsDeviceImpl. The constructor is package-private, so HScreen creates the
 * instance. Reserving and releasing are inherited and use the graphics resource code.
 */
package org.havi.ui;

import com.draratro.gemstack.org.havi.ui.HGraphicsDeviceImpl;
import com.draratro.gemstack.resources.Resource;

import java.awt.Dimension;

import org.havi.ui.event.HScreenConfigurationListener;

/**
 * The graphics device of the screen; its configurations are kept by the platform's device.
 */
public class HGraphicsDevice extends HScreenDevice
{
    /**
     * Each graphics device has its own platform delegate, made when the device is made.
     */
    private HGraphicsDeviceImpl device = new HGraphicsDeviceImpl();

    HGraphicsDevice() {
        // The graphics resource code passed here is the key the inherited reserve and release
        // calls use with the resource manager.
        super(Resource.GRAPHICS_DEVICE);
    }

    public HGraphicsConfiguration[] getConfigurations() {
        return device.getConfigurations();
    }

    public HGraphicsConfiguration getDefaultConfiguration() {
        return device.getDefaultConfiguration();
    }

    public HGraphicsConfiguration getCurrentConfiguration() {
        return device.getCurrentConfiguration();
    }

    public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate template) {
        return device.getBestConfiguration(template);
    }

    public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate[] templates) {
        return device.getBestConfiguration(templates);
    }

    /**
     * The configuration must be one of this device's; the other screen devices follow the change.
     */
    public boolean setGraphicsConfiguration(HGraphicsConfiguration config)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        // An unknown configuration is rejected with IllegalArgumentException before the platform
        // device is asked to apply it.
        if (!device.isValidConfiguration(config)) throw new IllegalArgumentException();
        return device.setGraphicsConfiguration(config);
    }

    public Dimension getScreenAspectRatio() {
        return device.getScreenAspectRatio();
    }

    public void addScreenConfigurationListener(HScreenConfigurationListener hscl) {
        device.addScreenConfigurationListener(hscl);
    }

    public void addScreenConfigurationListener(HScreenConfigurationListener hscl, HScreenConfigTemplate hsct) {
        // Passes the configuration now in force and this device, so the platform device can
        // compare the template against the current state at once.
        device.addScreenConfigurationListener(hscl, hsct, device.getCurrentConfiguration(), this);
    }

    public void removeScreenConfigurationListener(HScreenConfigurationListener hscl) {
        device.removeScreenConfigurationListener(hscl);
    }
}
