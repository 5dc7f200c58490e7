package org.havi.ui;

import com.draratro.gemstack.org.havi.ui.HBackgroundImageData;
import com.draratro.gemstack.org.havi.ui.HBackgroundImageDecoder;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * Background configuration that shows a still image.
 */
public class HStillImageBackgroundConfiguration extends HBackgroundConfiguration
{
    protected HStillImageBackgroundConfiguration() {
    }

    public void displayImage(HBackgroundImage image)
            throws IOException, HPermissionDeniedException, HConfigurationException {
        displayImage(image, null);
    }

    /**
     * Shows the image in the given screen area, or at the origin when the area is null. An image
     * not loaded yet is loaded first.
     */
    public void displayImage(HBackgroundImage image, HScreenRectangle r)
            throws IOException, HPermissionDeniedException, HConfigurationException {
        if (image == null) throw new NullPointerException();
        // Only the background device's current configuration may show an image.
        if (!equals(HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration())) throw new HConfigurationException();

        HBackgroundImageDecoder decoder = HBackgroundImageDecoder.getInstance();
        HBackgroundImageData imageData = null;
        // The image's lock is the one loadData holds, so the data fetched is the data loaded.
        synchronized (image) {
            image.loadData();
            imageData = decoder.getImageData(image);
            if (imageData == null) throw new IOException();
        }
        // Ownership is checked and the image shown under one lock on the device.
        synchronized (getDevice()) {
            if (!getDevice().isResourceOwner()) throw new HPermissionDeniedException();
            Rectangle view = (r != null) ? convertToDevicePixel(r) : null;
            // The decoder refusing the image or area gives IllegalArgumentException.
            if (!decoder.displayImage(imageData, view, this)) throw new IllegalArgumentException();
        }
    }
}
