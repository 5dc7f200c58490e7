/*
 * A lazily built singleton that owns one video, one graphics and one background device and returns
 * the same instances on every call. Setting and querying coherent configurations across the
 * devices goes to a platform HScreenImpl. The graphics and background devices have package-private
 * constructors, so this class is where they are created.
 */
package org.havi.ui;

import com.draratro.bdjstack.org.havi.ui.HScreenImpl;

/**
 * The player's one screen with its video, graphics and background devices.
 */
public class HScreen
{
    private static HScreen defaultScreen = null;

    private final HVideoDevice videoDevice;
    private final HGraphicsDevice graphicsDevice;
    private final HBackgroundDevice backgroundDevice;
    private final HScreenImpl impl = new HScreenImpl();

    private HScreen() {
        videoDevice = new HVideoDevice();
        graphicsDevice = new HGraphicsDevice();
        backgroundDevice = new HBackgroundDevice();
    }

    /**
     * Synchronized so two threads calling first cannot each build a screen and its own set of
     * devices; later calls return the stored instance.
     */
    public static synchronized HScreen getDefaultHScreen() {
        if (defaultScreen == null) {
            defaultScreen = new HScreen();
        }
        return defaultScreen;
    }

    public HBackgroundDevice getDefaultHBackgroundDevice() {
        return backgroundDevice;
    }

    public HGraphicsDevice getDefaultHGraphicsDevice() {
        return graphicsDevice;
    }

    public HVideoDevice getDefaultHVideoDevice() {
        return videoDevice;
    }

    /**
     * One configuration per template, all at one resolution, or null when the templates cannot be
     * met together.
     */
    public HScreenConfiguration[] getCoherentScreenConfigurations(HScreenConfigTemplate[] hscta) {
        return impl.getCoherentScreenConfigurations(hscta);
    }

    /**
     * No check is made here; the array goes straight to the platform object.
     */
    public boolean setCoherentScreenConfigurations(HScreenConfiguration[] hsca)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        return impl.setCoherentScreenConfigurations(hsca);
    }
}
