package org.havi.ui;

/**
 * Preferences for choosing a screen configuration: each preference has a priority and, for some,
 * an object (a Dimension, an HScreenRectangle or another configuration).
 */
public class HScreenConfigTemplate
{
    /**
     * Priorities run 1 to 5; setPreference rejects any other value with IllegalArgumentException.
     */
    public static final int REQUIRED = 1;

    public static final int PREFERRED = 2;

    public static final int DONT_CARE = 3;

    public static final int PREFERRED_NOT = 4;

    public static final int REQUIRED_NOT = 5;

    /**
     * Preference numbers index the arrays directly; one outside 0 to 16 throws
     * ArrayIndexOutOfBoundsException, since only the priority is checked.
     */
    public static final int ZERO_BACKGROUND_IMPACT = 1;

    public static final int ZERO_GRAPHICS_IMPACT = 2;

    public static final int ZERO_VIDEO_IMPACT = 3;

    public static final int INTERLACED_DISPLAY = 4;

    public static final int FLICKER_FILTERING = 5;

    public static final int VIDEO_GRAPHICS_PIXEL_ALIGNED = 6;

    public static final int PIXEL_ASPECT_RATIO = 7;

    public static final int PIXEL_RESOLUTION = 8;

    public static final int SCREEN_RECTANGLE = 9;

    // preferences 1 to 16 of this class and its subclasses; index 0 is unused
    private static final int PREFERENCES = 17;

    private int[] priorities = new int[PREFERENCES];
    private Object[] objects = new Object[PREFERENCES];

    /**
     * Every preference starts DONT_CARE with a null object, so a new template constrains nothing.
     */
    HScreenConfigTemplate() {
        for (int i = 0; i < PREFERENCES; i++) {
            priorities[i] = DONT_CARE;
        }
    }

    public Object getPreferenceObject(int preference) {
        return objects[preference];
    }

    public int getPreferencePriority(int preference) {
        return priorities[preference];
    }

    public void setPreference(int preference, Object object, int priority) {
        if ((priority < REQUIRED) || (priority > REQUIRED_NOT)) {
            throw new IllegalArgumentException();
        }
        priorities[preference] = priority;
        objects[preference] = object;
    }

    public void setPreference(int preference, int priority) {
        // Clears any object set earlier for this preference.
        setPreference(preference, null, priority);
    }

    protected String getPriorityString(int priority) {
        switch (priority) {
        case REQUIRED:
            return "REQUIRED";
        case PREFERRED:
            return "PREFERRED";
        case DONT_CARE:
            return "DONT_CARE";
        case PREFERRED_NOT:
            return "PREFERRED_NOT";
        case REQUIRED_NOT:
            return "REQUIRED_NOT";
        }
        return "UNKNOWN";
    }

    /**
     * Checks the REQUIRED and REQUIRED_NOT preferences against the template that describes the
     * configuration (its getConfigTemplate()). A feature the configuration does not describe is
     * no constraint. Pixel aspect ratio, resolution and screen rectangle compare their objects;
     * the other preferences compare whether the configuration has the feature.
     */
    boolean isConfigSupported(HScreenConfigTemplate description) {
        for (int i = 1; i < PREFERENCES; i++) {
            int priority = priorities[i];
            if ((priority != REQUIRED) && (priority != REQUIRED_NOT)) continue;

            int has = description.getPreferencePriority(i);
            if (has == DONT_CARE) continue;

            boolean match;
            if ((i == PIXEL_ASPECT_RATIO) || (i == PIXEL_RESOLUTION) || (i == SCREEN_RECTANGLE)) {
                // A REQUIRED or REQUIRED_NOT without an object imposes nothing.
                if (objects[i] == null) continue;
                // Compared with equals, exactly; no tolerance applies.
                match = objects[i].equals(description.getPreferenceObject(i));
            } else {
                // Only REQUIRED in the description counts as having the feature; PREFERRED or the
                // NOT values count as lacking it.
                match = (has == REQUIRED);
            }
            // REQUIRED passes on a match, REQUIRED_NOT on a mismatch: a required-not interlaced
            // template fails a configuration described as REQUIRED interlaced.
            if (match != (priority == REQUIRED)) {
                return false;
            }
        }
        return true;
    }
}
