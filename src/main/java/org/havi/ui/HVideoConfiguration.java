/*
 * Describes a video plane configuration and turns it into a template that asks for exactly its own
 * settings.
 */
package org.havi.ui;

/**
 * Video plane configuration.
 */
public class HVideoConfiguration extends HScreenConfiguration
{
    protected HVideoConfiguration() {
    }

    public HVideoConfigTemplate getConfigTemplate() {
        HVideoConfigTemplate template = null;
        // Any failure to load, create or cast the S3D class falls back to a plain template, so a
        // template is still returned.
        try {
            // Use the S3D template, which is also a BD template, when its class is available.
            template = (HVideoConfigTemplate)Class.forName("org.midebex.s3d.ui.HVideoConfigTemplateS3D").newInstance();
        } catch (Exception e) {
            template = new HVideoConfigTemplate();
        }

        // Each setting is copied with REQUIRED priority rather than a weaker one, which pins the
        // template to these values.
        template.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, this.getPixelAspectRatio(), HScreenConfigTemplate.REQUIRED);
        template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, this.getPixelResolution(), HScreenConfigTemplate.REQUIRED);
        template.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, this.getScreenArea(), HScreenConfigTemplate.REQUIRED);

        // The two boolean features take no value argument: true becomes REQUIRED and false becomes
        // REQUIRED_NOT, so both states are stated explicitly.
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
}
