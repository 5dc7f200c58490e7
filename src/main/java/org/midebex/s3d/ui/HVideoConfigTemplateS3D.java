package org.midebex.s3d.ui;

import com.draratro.bdjstack.org.havi.ui.VideoConfiguration;

import org.bluray.ui.BDVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;

/**
 * Video template that adds the S3D preference at ID 17 on top of the BDVideoConfigTemplate checks.
 */
public class HVideoConfigTemplateS3D extends BDVideoConfigTemplate {

    /**
     * Default constructor.
    */
    public HVideoConfigTemplateS3D() {

    }

    /**
     * This ID is for obtaining the priority of the property for the stereoscopic coding format.
    */
    public static final int S3D = 17;

    /**
     * Returns the preference object for the given property.
     * @param id The ID value of the property for which a preference object is required
     * @return A reference to the preference object or null if no preference has been set.
    */
    public Object getPreferenceObject(int id) {
        if (id==S3D)
            return s3dproperty;
        return super.getPreferenceObject(id);
    }

    /**
     * Returns the priority of the given property.
     * @param id The ID value of the property for which the priority is required
     * @return The priority of the property
    */
    public int getPreferencePriority(int id) {
        if (id == S3D) return s3dpriority;
        return super.getPreferencePriority(id);
    }

    public boolean isConfigSupported(HVideoConfiguration config) {
        // Non-platform video configurations, and null, are rejected before the parent matching
        // runs.
        if (!(config instanceof VideoConfiguration)) return false; //Quick-exit on StereoBDJ type
        if (super.isConfigSupported(config)) {
            // REQUIRED demands an equal S3D property and REQUIRED_NOT forbids one; a null property
            // skips both checks.
            if (s3dpriority==REQUIRED) {
                //If REQUIRED, the configuration must have the same S3DProperty
                if (s3dproperty!=null && !s3dproperty.equals(((VideoConfiguration) config).getS3D())) {
                    return false;
                }
            } else if (s3dpriority==REQUIRED_NOT) {
                //If REQUIRED_NOT, the configuration must not have the same S3DProperty
                if (s3dproperty!=null && s3dproperty.equals(((VideoConfiguration) config).getS3D())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setPreference(int id, Object object, int priority) {
        // The priority is validated first, so the S3D fields change only when the priority is
        // valid.
        if ((REQUIRED != priority) && (PREFERRED != priority) &&
            (REQUIRED_NOT != priority) && (PREFERRED_NOT != priority) && (DONT_CARE != priority)) {
            throw new IllegalArgumentException();
        }
        if (id == S3D) {
            s3dpriority=priority;
            // A wrong object type throws ClassCastException after the priority has been updated.
            s3dproperty=(S3DProperty) object;
        } else {
            super.setPreference(id, object, priority);
        }
    }

    /**
     * toString() method for debug
    */
    public String toString() {
        String dbg = "S3D : " + s3dproperty + ", " + getPriorityString(s3dpriority);
        return super.toString() + "{"+dbg+"}";
    }

    /**
     * The default DONT_CARE leaves matching to the parent until an S3D preference is set.
     */
    private int s3dpriority = DONT_CARE;
    private S3DProperty s3dproperty = null;
}
