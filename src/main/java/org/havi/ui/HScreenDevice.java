package org.havi.ui;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.resources.ResourceManager;

import java.awt.Dimension;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.event.HScreenConfigurationListener;

/**
 * A video, graphics or background device of the screen. An application reserves the device before
 * it changes the device's configuration; the reservation is held by the device within the
 * application's context.
 */
public abstract class HScreenDevice implements ResourceProxy
{
    private final int resource;
    private ResourceClient client = null;

    HScreenDevice(int resource) {
        this.resource = resource;
    }

    public boolean reserveDevice(ResourceClient client) {
        // A null client fails before any reservation is tried.
        if (client == null) throw new NullPointerException();
        // Reserve and record the client under one lock, so the recorded client belongs to the
        // holder.
        synchronized (this) {
            // On failure the earlier client stays recorded.
            if (!ResourceManager.getInstance().reserve(this, resource)) {
                return false;
            }
            this.client = client;
            return true;
        }
    }

    public void releaseDevice() {
        synchronized (this) {
            ResourceManager rm = ResourceManager.getInstance();
            // Releasing a device the caller does not hold does nothing and keeps the client.
            if (rm.isOwner(this, resource)) {
                // Released under the calling application's key.
                rm.release(this, resource, CoreAppContext.getContext().getAppKey());
                client = null;
            }
        }
    }

    public ResourceClient getClient() {
        return client;
    }

    /**
     * True when the calling application holds this device.
     */
    public boolean isResourceOwner() {
        return ResourceManager.getInstance().isOwner(this, resource);
    }

    public abstract Dimension getScreenAspectRatio();

    public abstract void addScreenConfigurationListener(HScreenConfigurationListener hscl);

    /**
     * The listener is told at once when the current configuration does not meet the template.
     */
    public abstract void addScreenConfigurationListener(HScreenConfigurationListener hscl, HScreenConfigTemplate hsct);

    public abstract void removeScreenConfigurationListener(HScreenConfigurationListener hscl);
}
