/*
 * Describes one background configuration and keeps a single background color that can be changed
 * only under strict conditions. getConfigTemplate builds a template whose preferences mirror this
 * configuration's geometry, interlacing, flicker filtering, and whether it is a still-image or a
 * single-color kind. setColor checks the color and whether this configuration is the one in use,
 * then stores the color under the device lock and passes its RGB parts to the protected setColor
 * hook.
 */
package org.havi.ui;

import java.awt.Color;

import javax.tv.graphics.AlphaColor;

public class HBackgroundConfiguration extends HScreenConfiguration {

    /**
     * Stays black until setColor succeeds.
     */
    private Color color = Color.black;

    protected HBackgroundConfiguration() {
    }

    public HBackgroundDevice getDevice() {
        return null;
    }

    public HBackgroundConfigTemplate getConfigTemplate() {
        HBackgroundConfigTemplate template = null;
        try {
            // Use the S3D template when its class is available.
            template = (HBackgroundConfigTemplate)Class.forName("org.midebex.s3d.ui.HBackgroundConfigTemplateS3D").newInstance();
        } catch (Exception e) {
            // Any failure to load, build or cast the S3D template ends up here, including a
            // ClassCastException.
            template = new HBackgroundConfigTemplate();
        }

        // The geometry is copied as REQUIRED, so only configurations with the same aspect ratio,
        // resolution and screen area match.
        template.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, this.getPixelAspectRatio(), HScreenConfigTemplate.REQUIRED);
        template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, this.getPixelResolution(), HScreenConfigTemplate.REQUIRED);
        template.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, this.getScreenArea(), HScreenConfigTemplate.REQUIRED);
        // The still-image and single-color capabilities are set as opposites: a still-image
        // configuration requires still images and rules out a changeable color, and any other
        // configuration requires the reverse.
        if (this instanceof HStillImageBackgroundConfiguration) {
            template.setPreference(HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR, HScreenConfigTemplate.REQUIRED_NOT);
            template.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HScreenConfigTemplate.REQUIRED);
        } else {
            template.setPreference(HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR, HScreenConfigTemplate.REQUIRED);
            template.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HScreenConfigTemplate.REQUIRED_NOT);
        }

        if (this.getInterlaced())
            template.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, HScreenConfigTemplate.REQUIRED);
        else
            template.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, HScreenConfigTemplate.REQUIRED_NOT);
        if (this.getFlickerFilter())
            template.setPreference(HScreenConfigTemplate.FLICKER_FILTERING, HScreenConfigTemplate.REQUIRED);
        else
            template.setPreference(HScreenConfigTemplate.FLICKER_FILTERING, HScreenConfigTemplate.REQUIRED_NOT);

        return template;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c)
            throws HPermissionDeniedException, HConfigurationException {
        if (c == null) {
            throw new NullPointerException();
        }
        // Only the configuration currently active on the default screen's default background
        // device accepts a color.
        if (!this.equals(HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration())){
            throw new HConfigurationException();
        }

        // only fully opaque colors are accepted
        if (c instanceof AlphaColor) {
            // The alpha must be exactly 255, so an AlphaColor with alpha 254 is rejected; a plain
            // Color skips this test.
            if (255 != ((AlphaColor)c).getAlpha()) {
                throw new HConfigurationException();
            }
        }

        // The device lock is taken before this object's lock, and ownership is checked and the
        // color applied within that one hold of the device lock.
        synchronized (getDevice()) {
            if (! getDevice().isResourceOwner()) {
                throw new HPermissionDeniedException();
            }
            synchronized (this) {
                color = c;
            }
            // The hook runs after the field is updated, while the device lock is still held.
            setColor(c.getRed(), c.getGreen(), c.getBlue());
        }
    }

    /**
     * Does nothing in this class; the components it receives come from Color, in the range 0 to
     * 255.
     */
    protected void setColor(int r, int g, int b) {
    }

}
