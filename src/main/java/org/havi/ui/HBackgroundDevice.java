/*
 * The background plane device. Every query, configuration change and listener call is forwarded to
 * one HBackgroundDeviceImpl. The package-private constructor means instances come from inside the
 * package; HScreen creates one per screen. Reservation comes from HScreenDevice and is keyed on
 * the background resource code.
 */
package org.havi.ui;

import com.draratro.gemstack.org.havi.ui.HBackgroundDeviceImpl;
import com.draratro.gemstack.resources.Resource;

import java.awt.Dimension;

import org.havi.ui.event.HScreenConfigurationListener;

/**
 * The background device of the screen; its configurations are kept by the platform's device.
 */
public class HBackgroundDevice extends HScreenDevice
{
    /**
     * Each background device owns its own platform delegate, created together with it.
     */
    private HBackgroundDeviceImpl device = new HBackgroundDeviceImpl();

    HBackgroundDevice() {
        // Gives the base class the background resource code, which reserveDevice and releaseDevice
        // pass to the resource manager.
        super(Resource.BACKGROUND_DEVICE);
    }

    public HBackgroundConfiguration[] getConfigurations() {
        return device.getConfigurations();
    }

    public HBackgroundConfiguration getDefaultConfiguration() {
        return device.getDefaultConfiguration();
    }

    public HBackgroundConfiguration getCurrentConfiguration() {
        return device.getCurrentConfiguration();
    }

    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate template) {
        return device.getBestConfiguration(template);
    }

    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate[] templates) {
        return device.getBestConfiguration(templates);
    }

    /**
     * The configuration must be one of this device's; the other screen devices follow the change.
     */
    public boolean setBackgroundConfiguration(HBackgroundConfiguration config)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        // The configuration is checked here first, so one the platform device does not recognise
        // fails with IllegalArgumentException and never reaches the change call.
        if (!device.isValidConfiguration(config)) throw new IllegalArgumentException();
        return device.setBackgroundConfiguration(config);
    }

    public Dimension getScreenAspectRatio() {
        return device.getScreenAspectRatio();
    }

    public void addScreenConfigurationListener(HScreenConfigurationListener hscl) {
        device.addScreenConfigurationListener(hscl);
    }

    public void addScreenConfigurationListener(HScreenConfigurationListener hscl, HScreenConfigTemplate hsct) {
        // The current configuration and this device are passed along so the platform device can
        // test the template against the configuration in force when the listener is added.
        device.addScreenConfigurationListener(hscl, hsct, device.getCurrentConfiguration(), this);
    }

    public void removeScreenConfigurationListener(HScreenConfigurationListener hscl) {
        device.removeScreenConfigurationListener(hscl);
    }
}
