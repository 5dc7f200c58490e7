package org.havi.ui;

public class HScreenConfigTemplate
{
    public static final int REQUIRED = 1;

    public static final int PREFERRED = 2;

    public static final int DONT_CARE = 3;

    public static final int PREFERRED_NOT = 4;

    public static final int REQUIRED_NOT = 5;

    public static final int PIXEL_ASPECT_RATIO = 7;

    public static final int PIXEL_RESOLUTION = 8;

    public Object getPreferenceObject(int preference) {
        throw new UnsupportedOperationException();
    }

    public int getPreferencePriority(int preference) {
        throw new UnsupportedOperationException();
    }

    public void setPreference(int preference, Object object, int priority) {
        throw new UnsupportedOperationException();
    }

    public void setPreference(int preference, int priority) {
        throw new UnsupportedOperationException();
    }

    protected String getPriorityString(int priority) {
        throw new UnsupportedOperationException();
    }
}
