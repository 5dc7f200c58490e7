package org.midebex.s3d.ui;

import com.draratro.bdjstack.core.SysProfile;

/**  
 * Represents the property of the stereoscopic format for the surface of the U.I. api.
*/
public class S3DProperty {

    /** ONE_PLANE  The UI object is drawn in one plane	 */
    public static S3DProperty ONE_PLANE;
    /** TWO_PLANES The UI object is drawn in two planes */
    public static S3DProperty TWO_PLANES;
    /** TWOD_OUTPUT This is used for 3D GraphicsConfiguration in case of 2D output */
    public static S3DProperty TWOD_OUTPUT;

    /**
     * A null name is refused so that toString never returns null.
     */
    protected S3DProperty(String _name) {
        if (_name == null)
            throw new NullPointerException();
        name = _name;
    }
    
    static {
        // Decided once when the class loads; on a non-stereo profile all three constants stay
        // null, so callers must check them before use.
        if (SysProfile.supportsStereoBDJ()) {
            ONE_PLANE = new S3DProperty("ONE_PLANE");
            TWO_PLANES = new S3DProperty("TWO_PLANES");
            TWOD_OUTPUT = new S3DProperty("TWOD_OUTPUT");
        } else {
            ONE_PLANE = null;
            TWO_PLANES = null;
            TWOD_OUTPUT = null;   
        }
    }

    /**
     * Returns the constant's name, such as "ONE_PLANE"; the templates' debug strings use this
     * value.
     */
    public String toString() {
        return name;
    }

    private String name;
}
