/*
 * Extends the graphics configuration template with one extra preference slot, id S3D. That slot's
 * object and priority live in this class, while every other id is passed to the parent.
 * setPreference fills the slot and the two getters read it back. isConfigSupported first runs the
 * parent's checks, then applies the S3D rule.
 */
package org.midebex.s3d.ui;

import com.draratro.bdjstack.org.havi.ui.GraphicsConfiguration;

import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;

public class HGraphicsConfigTemplateS3D extends HGraphicsConfigTemplate {

    public HGraphicsConfigTemplateS3D() {}

    /**
     * This ID is for obtaining the priority of the property for the stereoscopic coding format.
    */
    public static final int S3D = 17;

    public Object getPreferenceObject(int id) {
        if (id==S3D)
            return s3dproperty;
        return super.getPreferenceObject(id);
    }

    public int getPreferencePriority(int id) {
        if (id == S3D) return s3dpriority;
        return super.getPreferencePriority(id);
    }

    public boolean isConfigSupported(HGraphicsConfiguration config) {
        // Anything that is not the stack's GraphicsConfiguration, null included, fails before the
        // parent is asked. Only that type offers getS3D for the casts below.
        if (!(config instanceof GraphicsConfiguration)) return false; //Quick-exit on StereoBDJ type
        if (super.isConfigSupported(config)) {
            // Only REQUIRED and REQUIRED_NOT can reject, and a null s3dproperty never rejects. For
            // example, REQUIRED with ONE_PLANE against a configuration reporting TWO_PLANES
            // returns false, while PREFERRED with the same pair returns true.
            if (s3dpriority==REQUIRED) {
                //If REQUIRED, the configuration must have the same S3DProperty
                if (s3dproperty!=null && !s3dproperty.equals(((GraphicsConfiguration) config).getS3D())) {
                    return false;
                }
            } else if (s3dpriority==REQUIRED_NOT) {
                //If REQUIRED_NOT, the configuration must not have the same S3DProperty
                if (s3dproperty!=null && s3dproperty.equals(((GraphicsConfiguration) config).getS3D())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setPreference(int id, Object object, int priority) {
        // The priority is validated before the id is looked at, so a bad priority throws even for
        // ids the parent handles.
        if ((REQUIRED != priority) && (PREFERRED != priority) &&
            (REQUIRED_NOT != priority) && (PREFERRED_NOT != priority) && (DONT_CARE != priority)) {
            throw new IllegalArgumentException();
        }
        if (id == S3D) {
            s3dpriority=priority;
            s3dproperty=(S3DProperty) object;
        } else {
            super.setPreference(id, object, priority);
        }
    }

    public String toString() {
        String dbg = "S3D : " + s3dproperty + ", " + getPriorityString(s3dpriority);
        return super.toString() + "{"+dbg+"}";
    }

    /**
     * With these defaults an untouched template adds no S3D condition.
     */
    private int s3dpriority = DONT_CARE;
    private S3DProperty s3dproperty = null;
}
