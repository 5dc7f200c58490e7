package org.midebex.s3d.ui;

import com.draratro.gemstack.org.havi.ui.HBackgroundImageData;
import com.draratro.gemstack.org.havi.ui.HBackgroundImageDecoder;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;

import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundImage;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HStillImageBackgroundConfiguration;

/**
 * S3D extension of {@link HStillImageBackgroundConfiguration} which displays a stereoscopic
 * pair of background images.
*/
public class HBackgroundConfigurationS3D extends HStillImageBackgroundConfiguration {

    /**
     * Protected: instances are made by the platform, not by applications.
     */
    protected HBackgroundConfigurationS3D() {
        super();
    }

    /**
     * The method displays 2 background images (ie. the left eye view and right eye view of a stereoscopic image pair respectively).
     * @param leftImage HBackgroundImage object for the left eye view of a stereoscopic image pair
     * @param rightImage HBackgroundImage object for the right eye view of a stereoscopic image pair
     * @exception NullPointerException If either image is null.
     * @exception IOException If error occurred during decoding the image data.
     * @exception HPermissionDeniedException If the application does not own
     *            {@link org.havi.ui.HBackgroundDevice}.
     * @exception HConfigurationException If this configuration is not the current configuration.
     * @exception IllegalArgumentException If the images could not be displayed.
    */
    public void displayImage(HBackgroundImage leftImage, HBackgroundImage rightImage) throws IOException, HPermissionDeniedException, HConfigurationException {
        // Both images are checked before any decoding, so a null argument leaves the current
        // background untouched.
        if (leftImage == null || rightImage == null) throw new NullPointerException();
        // Only the currently active configuration of the default background device may draw,
        // whichever configuration object is used.
        if (!equals(HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration())) throw new HConfigurationException();

        HBackgroundImageData leftImageData = null;
        HBackgroundImageData rightImageData = null;
        // Each image is locked only while it is decoded, so a concurrent load or flush of the same
        // image cannot interleave; a null result means it could not be decoded.
        synchronized(leftImage) {
            leftImageData = HBackgroundImageDecoder.getInstance().getImageData(leftImage);
            if (leftImageData == null) throw new IOException();
        }
        synchronized(rightImage) {
            rightImageData = HBackgroundImageDecoder.getInstance().getImageData(rightImage);
            if (rightImageData == null) throw new IOException();
        }
        // Ownership is checked and the images are displayed under one device lock, so the device
        // cannot be released between the check and the draw.
        synchronized (this.getDevice()) {
            if (!ResourceManager.getInstance().isOwner(this.getDevice(), Resource.BACKGROUND_DEVICE)) throw new HPermissionDeniedException();
            // A null clip means the whole background area is used for each eye.
            if (!displayImage(leftImageData, rightImageData, null, null, this)) throw new IllegalArgumentException();
        }
    }

    /**
     * The method displays 2 background images (ie. the left eye view and right eye view of a stereoscopic image pair respectively)
     * in the given screen areas.
     * @param leftImage HBackgroundImage object for the left eye view of a stereoscopic image pair
     * @param rightImage HBackgroundImage object for the right eye view of a stereoscopic image pair
     * @param leftClip  screen area for the left eye view
     * @param rightClip  screen area for the right eye view
     * @exception NullPointerException If either image is null.
     * @exception IOException If error occurred during decoding the image data.
     * @exception HPermissionDeniedException If the application does not own
     *            {@link org.havi.ui.HBackgroundDevice}.
     * @exception HConfigurationException If this configuration is not the current configuration.
     * @exception IllegalArgumentException If the images could not be displayed.
    */
    public void displayImage(HBackgroundImage leftImage, HBackgroundImage rightImage, HScreenRectangle leftClip, HScreenRectangle rightClip)
             throws IOException, HPermissionDeniedException, HConfigurationException {
        // The clips are not null-checked here; a null clip fails with a NullPointerException only
        // after both images have been decoded.
        if (leftImage == null || rightImage == null) throw new NullPointerException();
        if (!equals(HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration())) throw new HConfigurationException();

        HBackgroundImageData leftImageData = null;
        HBackgroundImageData rightImageData = null;
        synchronized(leftImage) {
            leftImageData = HBackgroundImageDecoder.getInstance().getImageData(leftImage);
            if (leftImageData == null) throw new IOException();
        }
        synchronized(rightImage) {
            rightImageData = HBackgroundImageDecoder.getInstance().getImageData(rightImage);
            if (rightImageData == null) throw new IOException();
        }
        synchronized (this.getDevice()) {
            if (!ResourceManager.getInstance().isOwner(this.getDevice(), Resource.BACKGROUND_DEVICE)) throw new HPermissionDeniedException();
            // The clips are converted while the device lock is held, so they use the screen area
            // and resolution in effect at draw time.
            if (!displayImage(leftImageData, rightImageData, convertToDevicePixel(leftClip), convertToDevicePixel(rightClip), this)) throw new IllegalArgumentException();
        }
    }

    // Converts normalized screen coordinates into device pixel coordinates
    private Rectangle convertToDevicePixel(HScreenRectangle screenRect) {
        // Maps normalized screen coordinates to pixels, relative to this configuration's area.
        // Example: area x=0, width=1.0, resolution 1920; a clip with x=0.25 and width=0.5 gives
        // pixel x=480 and width=960.
        Rectangle deviceRect = new Rectangle();

        HScreenRectangle screenArea = getScreenArea();
        Dimension resolution = getPixelResolution();
        // The offset from the area origin is taken before scaling, so a clip starting outside the
        // area gives a negative pixel coordinate; the int cast truncates toward zero.
        deviceRect.x = (int)((screenRect.x - screenArea.x) * resolution.width / screenArea.width);
        deviceRect.y = (int)((screenRect.y - screenArea.y) * resolution.height / screenArea.height);
        deviceRect.width = (int)(screenRect.width * resolution.width / screenArea.width);
        deviceRect.height = (int)(screenRect.height * resolution.height / screenArea.height);

        return deviceRect;
    }

    /**
     * The configuration is passed so that the decoder can tie the displayed pair to this
     * configuration.
     */
    private boolean displayImage(HBackgroundImageData leftImageData, HBackgroundImageData rightImageData, Rectangle leftClip, Rectangle rightClip, HBackgroundConfiguration config) throws HConfigurationException {
        return HBackgroundImageDecoder.getInstance().displayImage(leftImageData, rightImageData, leftClip, rightClip, config);
    }

}
