/*
 * Gives applications the screen's video device by passing each query, configuration change and
 * listener call to a platform device object that each HVideoDevice creates for itself. Only the
 * configuration change adds a check of its own. Listeners registered with a template are tied to
 * the configuration current at that moment, with this device as the event source.
 */
package org.havi.ui;

import com.draratro.gemstack.org.havi.ui.HVideoDeviceImpl;
import com.draratro.gemstack.resources.Resource;

import java.awt.Dimension;

import org.havi.ui.event.HScreenConfigurationListener;

/**
 * The video device of the screen; its configurations are kept by the platform's device.
 */
public class HVideoDevice extends HScreenDevice
{
    private HVideoDeviceImpl device = new HVideoDeviceImpl();

    HVideoDevice() {
        // Registers the device with the base class under the video-device resource key.
        super(Resource.VIDEO_DEVICE);
    }

    public HVideoConfiguration[] getConfigurations() {
        return device.getConfigurations();
    }

    public HVideoConfiguration getDefaultConfiguration() {
        return device.getDefaultConfiguration();
    }

    public HVideoConfiguration getCurrentConfiguration() {
        return device.getCurrentConfiguration();
    }

    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate template) {
        return device.getBestConfiguration(template);
    }

    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate[] templates) {
        return device.getBestConfiguration(templates);
    }

    /**
     * The configuration must be one of this device's; the other screen devices follow the change.
     */
    public boolean setVideoConfiguration(HVideoConfiguration config)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        // A configuration the platform device does not accept is refused here with an unchecked
        // exception, before any change is attempted.
        if (!device.isValidConfiguration(config)) throw new IllegalArgumentException();
        return device.setVideoConfiguration(config);
    }

    public Dimension getScreenAspectRatio() {
        return device.getScreenAspectRatio();
    }

    public void addScreenConfigurationListener(HScreenConfigurationListener hscl) {
        device.addScreenConfigurationListener(hscl);
    }

    public void addScreenConfigurationListener(HScreenConfigurationListener hscl, HScreenConfigTemplate hsct) {
        // The current configuration is read at registration time, and this wrapper rather than the
        // platform object is passed as the source.
        device.addScreenConfigurationListener(hscl, hsct, device.getCurrentConfiguration(), this);
    }

    public void removeScreenConfigurationListener(HScreenConfigurationListener hscl) {
        device.removeScreenConfigurationListener(hscl);
    }
}
