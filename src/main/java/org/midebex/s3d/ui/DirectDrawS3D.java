package org.midebex.s3d.ui;

import com.draratro.bdjstack.core.SysProfile;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * Provides the S3D drawing methods.
*/
public class DirectDrawS3D {

    /**
     * Protected so that no other code makes further instances besides the one from getInstance.
     */
    protected DirectDrawS3D() {
    }

    private static DirectDrawS3D singleton = null;

    static {
        // The instance exists only on stereo-capable profiles, and that is decided once, when the
        // class loads.
        if (SysProfile.supportsStereoBDJ()) {
            singleton = new DirectDrawS3D();
        } else {
            singleton = null;
        }
    }

    /**
     * Returns the singleton instance, or null if stereoscopic BD-J is not supported.
    */
    public static DirectDrawS3D getInstance() {
        // Returns null on a non-stereo profile, so callers must test the result before drawing.
        return singleton;
    }

    /**
     * Draws stereoscopic contents. This implementation does nothing.
     * @param dstimage Primary AWT image object
     * @param dstX the desired X offset
     * @param dstY the desired Y offset
     * @param blits the rectangles for the primary image
     * @param dstimage2 secondary AWT image object
     * @param dstX2 the desired X offset
     * @param dstY2 the desired Y offset
     * @param blits2 the rectangles for the secondary image
    */
    public void drawStereoscopic(Image dstimage, int dstX, int dstY, Rectangle[] blits, Image dstimage2, int dstX2, int dstY2, Rectangle[] blits2) {
    }

    /**
     * Draws arrays of stereoscopic AWT images. This implementation does nothing.
     * @param dstImages the first array of images
     * @param dstX the X offset for each image
     * @param dstY the Y offset for each image
     * @param blits the rectangles for the first array of images
     * @param dstImages2 the second array of images
     * @param dstX2 the second array of X offsets
     * @param dstY2 the second array of Y offsets
     * @param blits2 the rectangles for the second array of images
    */
    public void drawStereoscopicImages(Image[] dstImages, int[] dstX, int [] dstY,
            Rectangle[] blits, Image[] dstImages2, int[] dstX2, int[] dstY2, Rectangle[] blits2) {
    }
}
