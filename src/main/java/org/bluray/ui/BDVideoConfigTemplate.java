package org.bluray.ui;

import org.havi.ui.HVideoConfigTemplate;

/**
 * Video template with the keep-resolution preference: video is then scaled into an area of a
 * 1920x1080 screen instead of the screen following the video's resolution.
 */
public class BDVideoConfigTemplate extends org.havi.ui.HVideoConfigTemplate
{
    /**
     * Preference key for keep-resolution, passed to the template's preference setters.
     */
    public static final int KEEP_RESOLUTION = 16;

    public BDVideoConfigTemplate() {
    }
}
