/*
 * Describes one graphics configuration and converts between AWT component positions and normalized
 * HScreenRectangle coordinates. Both conversions rely on getLocationOnScreen, which adds up
 * component offsets as far as the enclosing HScene and gives null when there is none, so both
 * return null for a component outside an HScene. getConfigTemplate mirrors this configuration's
 * geometry and capability flags into a template, and getAllFonts builds a font for every installed
 * font family.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class HGraphicsConfiguration extends HScreenConfiguration {

    /**
     * Both flags start false and are used only by getConfigTemplate, where each becomes a REQUIRED
     * or REQUIRED_NOT preference.
     */
    protected boolean matteSupport = false;
    protected boolean imageScalingSupport = false;

    protected HGraphicsConfiguration() {
    }

    public HGraphicsDevice getDevice() {
        return null;
    }

    public HGraphicsConfigTemplate getConfigTemplate() {
        HGraphicsConfigTemplate template = null;
        try {
            // Use the S3D template when its class is available.
            template = (HGraphicsConfigTemplate)Class.forName("org.midebex.s3d.ui.HGraphicsConfigTemplateS3D").newInstance();
        } catch (Exception e) {
            // Any exception while loading, building or casting the S3D class falls back to the
            // plain template.
            template = new HGraphicsConfigTemplate();
        }

        template.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, this.getPixelAspectRatio(), HScreenConfigTemplate.REQUIRED);
        template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, this.getPixelResolution(), HScreenConfigTemplate.REQUIRED);
        template.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, this.getScreenArea(), HScreenConfigTemplate.REQUIRED);
        if (matteSupport) {
            template.setPreference(HGraphicsConfigTemplate.MATTE_SUPPORT, HScreenConfigTemplate.REQUIRED);
        } else {
            template.setPreference(HGraphicsConfigTemplate.MATTE_SUPPORT, HScreenConfigTemplate.REQUIRED_NOT);
        }
        if (imageScalingSupport) {
            template.setPreference(HGraphicsConfigTemplate.IMAGE_SCALING_SUPPORT, HScreenConfigTemplate.REQUIRED);
        } else {
            template.setPreference(HGraphicsConfigTemplate.IMAGE_SCALING_SUPPORT, HScreenConfigTemplate.REQUIRED_NOT);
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

    public HScreenRectangle getComponentHScreenRectangle(Component c) {
        if (c == null) {
            throw new NullPointerException();
        }

        Point p = getLocationOnScreen(c);
        if (p == null) {
            return null;
        }

        // getBounds supplies the size, and its position is replaced by the location accumulated up
        // to the HScene.
        Rectangle r = c.getBounds();
        r.x = p.x;
        r.y = p.y;

        // These starting values are placeholders; all four fields are overwritten below.
        HScreenRectangle result = new HScreenRectangle(0, 0, 1, 1);

        HScreenRectangle sarea = this.getScreenArea();
        Dimension dres = this.getPixelResolution();

        // Pixels are scaled into the screen area: with a 1920x1080 resolution and an area at x 0.1
        // with width 0.8, a component at x 960 with width 480 gives x = 960/1920*0.8+0.1 = 0.5 and
        // width = 480/1920*0.8 = 0.2.
        result.x  = (float)r.x / (float)dres.width * sarea.width + sarea.x;
        result.y  = (float)r.y / (float)dres.height * sarea.height + sarea.y;
        result.width  = (float)r.width / (float)dres.width * sarea.width;
        result.height = (float)r.height / (float)dres.height * sarea.height;

        return result;
    }

    public Rectangle getPixelCoordinatesHScreenRectangle(HScreenRectangle hsr, Container c) {
        if (hsr == null || c == null) {
            throw new NullPointerException();
        }

        Rectangle r = convertToDevicePixel(hsr);

        // A container outside an HScene has no screen position here, so null is returned.
        Point p = getLocationOnScreen(c);
        if (p == null) {
            return null;
        }

        // Subtracting the container's accumulated location makes r relative to the container: a
        // rectangle at x 500 in a container at x 200 ends up at x 300.
        r.x -= p.x;
        r.y -= p.y;

        return r;
    }

    public Image getCompatibleImage(Image image, HImageHints hints) {
        // do nothing here
        return image;
    }

    public Font[] getAllFonts() {
        String[] fontnames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        Font[] fonts = new Font[fontnames.length];
        for (int i=0; i<fontnames.length; i++) {
            // Each family name gets one plain 26-point font, and each call builds a new array.
            fonts[i] = new Font(fontnames[i], Font.PLAIN, 26);
        }

        return fonts;
    }

    public Color getPunchThroughToBackgroundColor(int alpha) {
        // All four punch-through variants return null in this class.
        return null;
    }

    public Color getPunchThroughToBackgroundColor(int alpha, HVideoDevice device) {
        return null;
    }

    public Color getPunchThroughToBackgroundColor(Color color, int alpha) {
        return null;
    }

    public Color getPunchThroughToBackgroundColor(Color color, int alpha, HVideoDevice device) {
        return null;
    }

    public void dispose(Color c) {
    }

    private Point getLocationOnScreen(Component c) {
        Component hs = c;
        Point p = null;

        // find the enclosing HScene
        while( hs != null && !(hs instanceof HScene) ) {
            hs = hs.getParent();
        }
        // When no ancestor is an HScene, hs is null and null is returned.
        if(hs != null) {
            // Starts from the HScene's own location and adds each component's offset from its
            // parent, up to but not including the scene: a scene at (100,50), a panel at (10,20)
            // inside it and a button at (5,5) inside the panel give (115,75) for the button.
            p = hs.getLocation();
            Component curr = c;
            while(curr != hs) {
                p.x += curr.getLocation().x;
                p.y += curr.getLocation().y;
                curr = curr.getParent();
            }
        }
        return p;
    }

    public String toString() {
        return super.toString() + ", ImageScaling = " + imageScalingSupport +
            ", MatteSupport = " + matteSupport;
    }
}
