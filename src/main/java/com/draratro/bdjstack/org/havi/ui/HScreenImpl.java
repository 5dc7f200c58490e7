/*
 * Builds and applies a coherent set of screen configurations across the default background,
 * graphics and video devices. getCoherentScreenConfigurations scans the templates and takes a
 * required pixel resolution and aspect ratio from one of them, with video winning over graphics
 * and graphics over background. It rejects more than one template of any kind, then newConfigs
 * writes that resolution and ratio into every template and asks each device for its best match.
 * setCoherentScreenConfigurations turns configurations back into templates and runs them through
 * the same path. It then gathers resolution, aspect ratio, keep-resolution and S3D values and
 * hands them to ConfigurationManager after acceptance and permission checks.
 */
package com.draratro.bdjstack.org.havi.ui;

import com.draratro.bdjstack.core.SysProfile;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;
import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;

public class HScreenImpl {
    public HScreenConfiguration[] getCoherentScreenConfigurations(HScreenConfigTemplate[] aTemplate) {
        Dimension[] resAndPar = { null, null };
        boolean keepResolution = false;
        int graphicsCount = 0;
        boolean graphics960 = false;
        int backgroundCount = 0;
        int videoCount = 0;
        // Null entries and templates of other types match no branch and are not counted.
        for (int i = 0; i < aTemplate.length; ++i) {
            if (aTemplate[i] instanceof HVideoConfigTemplate) {
                // A video template always overwrites resAndPar, even one taken earlier from a
                // graphics template, so video has the last word.
                resAndPar = getResAndPAR(aTemplate[i]);
                if (aTemplate[i] instanceof BDVideoConfigTemplate) {
                    // Only a REQUIRED priority counts; any other priority leaves keepResolution
                    // false.
                    keepResolution = aTemplate[i].getPreferencePriority(BDVideoConfigTemplate.KEEP_RESOLUTION) == HScreenConfigTemplate.REQUIRED;
                }
                ++videoCount;
                continue;
            }
            if (aTemplate[i] instanceof HGraphicsConfigTemplate) {
                // Graphics supplies the resolution only when no video template has been seen yet.
                if (videoCount == 0) {
                    resAndPar = getResAndPAR(aTemplate[i]);
                    // Example: a graphics template requiring 960x540 sets graphics960 and clears
                    // the resolution. newConfigs then writes 1920x1080 into every template, and
                    // getBestConfiguration forces 960x540 back onto the graphics template alone.
                    graphics960 = new Dimension(960, 540).equals(resAndPar[0]);
                    if (graphics960) {
                        resAndPar[0] = null;
                    }
                }
                ++graphicsCount;
                continue;
            }
            if (!(aTemplate[i] instanceof HBackgroundConfigTemplate)) continue;
            // Background supplies the resolution only if it comes before every graphics and video
            // template.
            if (graphicsCount == 0 && videoCount == 0) {
                resAndPar = getResAndPAR(aTemplate[i]);
            }
            ++backgroundCount;
        }
        // A coherent set may hold at most one template of each kind.
        if (backgroundCount > 1 || graphicsCount > 1 || videoCount > 1) {
            return null;
        }
        return this.newConfigs(aTemplate, resAndPar[0], graphics960, keepResolution, resAndPar[1], backgroundCount + graphicsCount + videoCount);
    }

    private static HScreenConfiguration getBestConfiguration(HScreenConfigTemplate aConfigTmplate, boolean graphics960) {
        HScreen hScreen = HScreen.getDefaultHScreen();
        // The template type selects which default device of the default HScreen is queried.
        if (aConfigTmplate instanceof HBackgroundConfigTemplate) {
            return hScreen.getDefaultHBackgroundDevice().getBestConfiguration((HBackgroundConfigTemplate)aConfigTmplate);
        }
        if (aConfigTmplate instanceof HGraphicsConfigTemplate) {
            HGraphicsDevice hGraphicsDevice = hScreen.getDefaultHGraphicsDevice();
            // This overrides any resolution newConfigs just wrote, so the graphics plane alone
            // asks for 960x540.
            if (graphics960) {
                aConfigTmplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(960, 540), HScreenConfigTemplate.REQUIRED);
            }
            return hGraphicsDevice.getBestConfiguration((HGraphicsConfigTemplate)aConfigTmplate);
        }
        if (aConfigTmplate instanceof HVideoConfigTemplate) {
            return hScreen.getDefaultHVideoDevice().getBestConfiguration((HVideoConfigTemplate)aConfigTmplate);
        }
        // An unrecognised template type yields no configuration.
        return null;
    }

    private static Dimension[] getResAndPAR(HScreenConfigTemplate aConfigTmplate) {
        // Yields {null, null} unless a resolution is present and REQUIRED; only then is a
        // configuration looked up to learn its pixel aspect ratio.
        Dimension resolution = (Dimension)aConfigTmplate.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION);
        if (resolution != null && aConfigTmplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION) == HScreenConfigTemplate.REQUIRED) {
            HScreenConfiguration hScreenConfiguration = HScreenImpl.getBestConfiguration(aConfigTmplate, false);
            // The ratio stays null when no configuration matches the template.
            Dimension pixelAspectRatio = hScreenConfiguration != null ? hScreenConfiguration.getPixelAspectRatio() : null;
            return new Dimension[]{resolution, pixelAspectRatio};
        }
        return new Dimension[]{null, null};
    }

    private HScreenConfiguration[] newConfigs(HScreenConfigTemplate[] aTemplate, Dimension resolution, boolean graphics960, boolean keepResolution, Dimension pixelAspectRatio, int count) {
        // Keep-resolution and 960x540 graphics both need 1920x1080: a null resolution becomes
        // 1920x1080, and any other required size, e.g. 1280x720, makes the whole request fail with
        // null.
        if (keepResolution || graphics960) {
            if (resolution == null) {
                resolution = new Dimension(1920, 1080);
            } else if (!resolution.equals(new Dimension(1920, 1080))) {
                return null;
            }
        }
        HScreenConfiguration[] configurations = new HScreenConfiguration[count];
        int filled = 0;
        // The array has one slot per counted template, and the filled bound stops the loop once
        // every slot is filled. Null entries are skipped and take no slot.
        for (int i = 0; i < aTemplate.length && filled < configurations.length; ++i) {
            if (aTemplate[i] == null) continue;
            if (resolution != null) {
                // These calls change the caller's template objects, so the shared resolution and
                // ratio stay on them after the call returns.
                aTemplate[i].setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, resolution, HScreenConfigTemplate.REQUIRED);
            }
            if (pixelAspectRatio != null) {
                aTemplate[i].setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, pixelAspectRatio, HScreenConfigTemplate.REQUIRED);
            }
            configurations[filled++] = HScreenImpl.getBestConfiguration(aTemplate[i], graphics960);
            // One template with no matching configuration fails the whole set with null rather
            // than a partial array.
            if (configurations[filled - 1] != null) continue;
            return null;
        }
        return configurations;
    }

    private static int getGfxRes(int aGfxRes) {
        // Resolution code 1 becomes 6 while the current graphics resolution is 6; every other
        // value passes through unchanged, so video and background codes can be compared with
        // graphics codes.
        ConfigurationManager mgr = ConfigurationManager.getInstance();
        if (aGfxRes == 1 && mgr.getCurrentGraphicsResolution() == 6) {
            return 6;
        }
        return aGfxRes;
    }

    private HScreenConfigTemplate[] config2Template(HScreenConfiguration[] aConfigs) {
        // The result has the same length and order as aConfigs; slots for null or unrecognised
        // configurations stay null, and later steps skip them.
        HScreenConfigTemplate[] templates = new HScreenConfigTemplate[aConfigs.length];
        for (int i = 0; i < aConfigs.length; ++i) {
            if (aConfigs[i] == null) {
                // Null entries are allowed only when the profile supports stereo BD-J; otherwise
                // they raise NullPointerException.
                if (SysProfile.supportsStereoBDJ()) continue;
                throw new NullPointerException();
            }
            if (aConfigs[i] instanceof HBackgroundConfiguration) {
                templates[i] = ((HBackgroundConfiguration)aConfigs[i]).getConfigTemplate();
                continue;
            }
            if (aConfigs[i] instanceof HGraphicsConfiguration) {
                templates[i] = ((HGraphicsConfiguration)aConfigs[i]).getConfigTemplate();
                continue;
            }
            if (!(aConfigs[i] instanceof HVideoConfiguration)) continue;
            templates[i] = ((HVideoConfiguration)aConfigs[i]).getConfigTemplate();
        }
        return templates;
    }

    private boolean isResolutionMatch(HScreenConfiguration[] aConfig) {
        // The first non-null configuration sets the reference resolution, and each later one must
        // equal it. Example: graphics 6 followed by video 1 matches while the current graphics
        // resolution is 6, because getGfxRes maps 1 to 6.
        int registered = -1;
        for (int i = 0; i < aConfig.length; ++i) {
            if (aConfig[i] == null) continue;
            if (aConfig[i] instanceof HGraphicsConfiguration) {
                if (registered != -1 && registered != ((GraphicsConfiguration)aConfig[i]).getResolution()) {
                    return false;
                }
                registered = ((GraphicsConfiguration)aConfig[i]).getResolution();
                continue;
            }
            if (aConfig[i] instanceof HVideoConfiguration) {
                if (registered != -1 && registered != HScreenImpl.getGfxRes(((VideoConfiguration)aConfig[i]).getResolution())) {
                    return false;
                }
                registered = HScreenImpl.getGfxRes(((VideoConfiguration)aConfig[i]).getResolution());
                continue;
            }
            if (!(aConfig[i] instanceof HBackgroundConfiguration)) continue;
            if (registered != -1 && registered != HScreenImpl.getGfxRes(((BackgroundConfiguration)aConfig[i]).getResolution())) {
                return false;
            }
            registered = HScreenImpl.getGfxRes(((BackgroundConfiguration)aConfig[i]).getResolution());
        }
        return true;
    }

    public boolean setCoherentScreenConfigurations(HScreenConfiguration[] aConfig) throws SecurityException, HPermissionDeniedException, HConfigurationException {
        // The request is rebuilt from the configurations' own templates so the same coherence
        // rules apply as for getCoherentScreenConfigurations.
        HScreenConfiguration[] tmpConfig = this.getCoherentScreenConfigurations(this.config2Template(aConfig));
        if (tmpConfig == null) {
            // An incoherent request throws rather than returning false.
            throw new IllegalArgumentException();
        }
        ConfigurationManager mgr = ConfigurationManager.getInstance();
        int gfxRes = -1;
        int gfxAR = -1;
        int videoRes = -1;
        // This default holds only when no video configuration is present.
        boolean videoK = mgr.supportsKeepResolution(null);
        S3DProperty videoS3D = null;
        S3DProperty gfxS3D = null;
        S3DProperty bgS3D = null;
        boolean _3d = false;
        for (int i = 0; i < tmpConfig.length; ++i) {
            if (tmpConfig[i] == null) {
                if (SysProfile.supportsStereoBDJ()) continue;
                throw new NullPointerException();
            }
            if (tmpConfig[i] instanceof HGraphicsConfiguration) {
                // the graphics resolution takes precedence over video and background
                videoRes = gfxRes = ((GraphicsConfiguration)tmpConfig[i]).getResolution();
                gfxAR = ((GraphicsConfiguration)tmpConfig[i]).getDisplayAspectRatio();
                gfxS3D = ((GraphicsConfiguration)tmpConfig[i]).getS3D();
                if (ConfigurationManager.isTwod(gfxS3D)) continue;
                // The request counts as 3D as soon as any one plane is not 2D.
                _3d = true;
                continue;
            }
            if (tmpConfig[i] instanceof HVideoConfiguration) {
                videoK = ((VideoConfiguration)tmpConfig[i]).supportsKeepResolution();
                // Video and background fill the resolution and aspect ratio only while nothing has
                // set them yet; a graphics entry later in the array still overwrites both.
                if (gfxRes == -1 && videoRes == -1) {
                    videoRes = HScreenImpl.getGfxRes(((VideoConfiguration)tmpConfig[i]).getResolution());
                    gfxAR = ((VideoConfiguration)tmpConfig[i]).getDisplayAspectRatio();
                }
                videoS3D = ((VideoConfiguration)tmpConfig[i]).getS3D();
                if (ConfigurationManager.isTwod(videoS3D)) continue;
                _3d = true;
                continue;
            }
            if (!(tmpConfig[i] instanceof HBackgroundConfiguration)) continue;
            if (gfxRes == -1 && videoRes == -1) {
                videoRes = HScreenImpl.getGfxRes(((BackgroundConfiguration)tmpConfig[i]).getResolution());
                gfxAR = ((BackgroundConfiguration)tmpConfig[i]).getDisplayAspectRatio();
            }
            bgS3D = ((BackgroundConfiguration)tmpConfig[i]).getS3D();
            if (ConfigurationManager.isTwod(bgS3D)) continue;
            _3d = true;
        }
        // On stereo profiles a rejected change returns false; the later checks throw instead.
        if (SysProfile.supportsStereoBDJ()) {
            if (!mgr.isAcceptedChangeConfigS3D(videoRes, _3d)) {
                return false;
            }
            // This checks the caller's original configurations, not tmpConfig.
            if (!this.isResolutionMatch(aConfig)) {
                return false;
            }
        }
        // Acceptance is checked before permission, so an unacceptable change raises
        // HConfigurationException even without permission.
        if (!mgr.isAcceptedChangeConfig(videoRes, videoK)) throw new HConfigurationException();
        if (!ConfigurationManager.hasConfigPermission(true, true, true)) throw new HPermissionDeniedException();
        return mgr.setCoherentConfiguration(videoRes, gfxAR, videoK, videoS3D, gfxS3D, bgS3D);
    }
}
