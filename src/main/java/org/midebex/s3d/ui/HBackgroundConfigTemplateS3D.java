package org.midebex.s3d.ui;

import com.draratro.bdjstack.org.havi.ui.BackgroundConfiguration;

import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;

/**
 * {@link S3DProperty}のプリファレンスを追加した{@link org.havi.ui.HBackgroundConfigTemplate}です。<br>
 * S3Dプロパティのチェックのみをこのクラスで行い、その他のチェックは親クラスで実行されます。<br>
*/
public class HBackgroundConfigTemplateS3D extends HBackgroundConfigTemplate {

    /**
     * Default constructor.
    */
    public HBackgroundConfigTemplateS3D() {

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
        // ID 17 is claimed here for the stereo property; every other ID is passed on unchanged to
        // the parent template.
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

    /**
     * This method is for determining if the specified target configuration supports the settings described in the current template instance (including stereoscopic property).<br>
     * If the target configuration is not a {@link com.draratro.bdjstack.org.havi.ui.BackgroundConfiguration}, including null, false is returned.
     * @param config The target configuration to be checked
     * @return True if the configuration supports the description in the current template instance
    */
    public boolean isConfigSupported(HBackgroundConfiguration config) {
        // Only the platform configuration class can report its S3D property, so any other type,
        // and null, is rejected before the parent checks run.
        if (!(config instanceof BackgroundConfiguration)) return false; //Quick-exit on StereoBDJ type
        if (super.isConfigSupported(config)) {
            // A REQUIRED preference with a null property adds no constraint, so only the parent's
            // checks decide the result.
            if (s3dpriority==REQUIRED) {
                //If REQUIRED, the configuration must have the same S3DProperty
                if (s3dproperty!=null && !s3dproperty.equals(((BackgroundConfiguration) config).getS3D())) {
                    return false;
                }
            } else if (s3dpriority==REQUIRED_NOT) {
                //If REQUIRED_NOT, the configuration must not have the same S3DProperty
                if (s3dproperty!=null && s3dproperty.equals(((BackgroundConfiguration) config).getS3D())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This method sets the priority value for a preference, using the ID to identify the field.
     * @param id The ID value of the property being referenced
     * @param object The object being set
     * @param priority The new priority value of the property being set
     * @exception IllegalArgumentException if an invalid priority is specified.
    */
    public void setPreference(int id, Object object, int priority) {
        // The priority is checked before any state changes, so a bad priority leaves both the S3D
        // preference and the parent preferences as they were.
        if ((REQUIRED != priority) && (PREFERRED != priority) &&
            (REQUIRED_NOT != priority) && (PREFERRED_NOT != priority) && (DONT_CARE != priority)) {
            throw new IllegalArgumentException();
        }
        if (id == S3D) {
            s3dpriority=priority;
            // A non-S3DProperty object throws ClassCastException after the priority has already
            // been stored, which leaves the pair inconsistent.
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
     * DONT_CARE by default, so a new template accepts any S3D property until one is set.
     */
    private int s3dpriority = DONT_CARE;
    private S3DProperty s3dproperty = null;

}
