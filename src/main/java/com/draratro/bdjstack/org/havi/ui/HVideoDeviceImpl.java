/*
 * Models the video device's output configurations and tracks which one is current. The constructor
 * builds a 2D list: seven entries when the configuration manager reports PAL support, five
 * otherwise. It appends four 3D entries when stereo BD-J is supported and makes the first entry
 * both default and current. setVideoConfiguration checks template priorities, S3D acceptance and
 * permission before asking the shared ConfigurationManager to apply a change.
 * changeInternalConfiguration swaps the current entry without those checks, and
 * fireConfigurationEvent notifies listeners separately.
 */
package com.draratro.bdjstack.org.havi.ui;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;
import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenDevice;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

public class HVideoDeviceImpl {
  /**
   * Holds the screen configuration listeners that fireConfigurationEvent reports to through
   * ChangeConfiguration actions.
   */
  private ListenerManager lm;
  /**
   * Index of the keep-resolution entry. Position 1 is the (1, 3, keep) configuration in both the
   * PAL and NTSC lists, and the merged list keeps it there because 2D entries come first.
   */
  private static final int KEEP_CONFIG = 1;
  protected VideoConfiguration currentConfig;
  protected VideoConfiguration defaultConfig;
  /**
   * Full list used by isValidConfiguration, best-fit matching and changeInternalConfiguration. It
   * is the same array as configurations2d when stereo BD-J is unsupported.
   */
  protected VideoConfiguration[] configurations;
  protected VideoConfiguration[] configurations2d;
  protected VideoConfiguration[] configurations3d;
  private ConfigurationManager cm;

  public HVideoDeviceImpl() {
    this.lm = new ListenerManager(true, 18);
    this.cm = ConfigurationManager.getInstance();
    if (this.cm.supportsPAL()) {
      this.configurations2d = new VideoConfiguration[] {
          new VideoConfiguration(1, 3, false),
          new VideoConfiguration(1, 3, true),
          new VideoConfiguration(2, 3, false),
          new VideoConfiguration(5, 3, false),
          new VideoConfiguration(5, 2, false),
          new VideoConfiguration(4, 3, false),
          new VideoConfiguration(4, 2, false)};
    } else {// not pal...we're ntsc
      this.configurations2d = new VideoConfiguration[] {new VideoConfiguration(1,
          3, false), new VideoConfiguration(1, 3, true), new VideoConfiguration(2,
          3, false), new VideoConfiguration(5, 3, false), new VideoConfiguration(5,
          2, false),};
    }
    // create supported 3d configurations
    this.configurations3d = new VideoConfiguration[] {
        new VideoConfiguration(1, 3, false, S3DProperty.ONE_PLANE),
        new VideoConfiguration(1, 3, false, S3DProperty.TWO_PLANES),
        new VideoConfiguration(2, 3, false, S3DProperty.ONE_PLANE),
        new VideoConfiguration(2, 3, false, S3DProperty.TWO_PLANES)};

    // The 2D entries are copied first and the 3D ones after them, so index 0 and KEEP_CONFIG name
    // the same 2D entries in either profile.
    if (SysProfile.supportsStereoBDJ()) {
      // Merge 2D configurations and 3D configurations
      this.configurations = new VideoConfiguration[this.configurations2d.length
          + this.configurations3d.length];

      for (int i = 0; i < this.configurations2d.length; i++) {
        this.configurations[i] = this.configurations2d[i];
      }
      for (int i = 0; i < this.configurations3d.length; i++) {
        this.configurations[i + this.configurations2d.length]
            = this.configurations3d[i];
      }
    } else {
      this.configurations = this.configurations2d;
    }

    // The first 2D entry, (1, 3, no keep), starts as both the current and the default
    // configuration.
    this.currentConfig = this.configurations[0];
    this.defaultConfig = this.configurations[0];

    // register this video device with the Configuration Manager
    this.cm.addVideoDevice(this);
  }

  public HVideoConfiguration[] getConfigurations() {
    return getCurrentConfigurations();
  }

  /**
   * Offers the 3D entries only in 3D output mode and otherwise only the 2D list, although
   * isValidConfiguration and getBestConfiguration always use the full list.
   */
  private HVideoConfiguration[] getCurrentConfigurations() {
    if (ConfigurationManager.is3dOutputMode()) {
      return this.configurations;
    } else {
      return this.configurations2d;
    }
  }

  public HVideoConfiguration getDefaultConfiguration() {
    return this.defaultConfig;
  }

  public HVideoConfiguration getCurrentConfiguration() {
    return this.currentConfig;
  }

  /**
   * Leaves currentConfig untouched and returns false when the manager refuses. On success with
   * keepResolution, the stored keep entry becomes current instead of config, and its screen area
   * is replaced by hsr; a null hsr reads back as the full screen.
   */
  private boolean setCurrentConfiguration(VideoConfiguration config,
                                          boolean keepResolution,
                                          HScreenRectangle hsr) {
    if (this.cm.setVideoConfiguration(config.getResolution(), config
        .getDisplayAspectRatio(), keepResolution, hsr, config.getS3D())) {
      if (keepResolution) {
        this.currentConfig = this.configurations[KEEP_CONFIG];
        this.currentConfig.setScreenArea(hsr);
      } else {
        this.currentConfig = config;
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Checks run in a fixed order. An equal current configuration returns true at once. Failing the
   * pixel-alignment or graphics-mixing priorities returns false, as do the zero-impact priorities
   * judged with the config's keep flag and an S3D mode the manager refuses. A change the manager
   * refuses throws HConfigurationException, and only then is permission checked. The config is
   * assumed to be a VideoConfiguration whose template is a BDVideoConfigTemplate.
   */
  public boolean setVideoConfiguration(HVideoConfiguration config)
      throws HPermissionDeniedException,
      HConfigurationException {
    if (config.equals(this.currentConfig)) {
      return true;
    }
    BDVideoConfigTemplate template =
        (BDVideoConfigTemplate) config.getConfigTemplate();
    VideoConfiguration vc = (VideoConfiguration) config;
    boolean keep = vc.supportsKeepResolution();
    // Check priorities and return if any do not match
    if (!(isValidPriority(template,
        HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED,
        true) && isValidPriority(
        template,
        HVideoConfigTemplate.GRAPHICS_MIXING,
        true))) {
      return false;
    }

    if (!(isValidPriority(template,
        HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT,
        keep) && isValidPriority(
        template,
        HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT,
        keep))) {
      return false;
    }

    // Stop if Current Display Mode is 2D and the config is 3D.
    if (!this.cm.isAcceptedChangeConfigS3D(vc.getResolution(),
        !ConfigurationManager.isTwod(vc.getS3D()))) {
      return false;
    }

    if (!this.cm.isAcceptedChangeConfig(config)) {
      throw new HConfigurationException();
    }
    // Permission Check
    // Skip permission check only keepResolution on Mainvideo
    if (ConfigurationManager.hasConfigPermission(true, false, true)
        || (currentConfig.supportsKeepResolution() && keep)) {
      // Proceeds when the manager's permission check passes or when both the current and requested
      // configurations keep resolution. The template's rectangle is passed only in the keep case,
      // so a keep request without a valid rectangle preference passes null.
      return this.setCurrentConfiguration(vc, keep, keep
          ? getPrefScreenRect(template) : null);
    }
    throw new HPermissionDeniedException();
  }

  /**
   * Scans the full list whatever the output mode, so with stereo BD-J a 3D entry counts as valid
   * even in 2D mode. In the fallback keep check the screen area is not compared, so any rectangle
   * passes.
   */
  public boolean isValidConfiguration(HVideoConfiguration config) {
    for (int i = 0; i < this.configurations.length; i++) {
      if (config.equals(this.configurations[i])) {
        return true;
      }
    }
    // otherwise only a keep-resolution config matching the keep configuration is valid
    VideoConfiguration vc = (VideoConfiguration) config;

    if (vc.supportsKeepResolution()
        && config.getPixelAspectRatio().equals(this.configurations[KEEP_CONFIG]
        .getPixelAspectRatio()) && config.getPixelResolution().equals(
        this.configurations[KEEP_CONFIG].getPixelResolution()) && config
        .getFlickerFilter() == this.configurations[KEEP_CONFIG].getFlickerFilter()
        && config.getInterlaced() == this.configurations[KEEP_CONFIG]
        .getInterlaced()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * For the pixel-alignment preference, a missing object or a graphics configuration passes
   * without asking the manager, and any other object is judged with keep false whatever was
   * passed. Every other preference is judged with the given keep flag.
   */
  private static boolean isValidPriority(HScreenConfigTemplate template,
                                         int preferenceId, boolean keep) {
    // preference 6 is only checked when its object is not a graphics configuration
    if (preferenceId == HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED) {
      Object pref = template.getPreferenceObject(preferenceId);
      if (pref == null || pref instanceof HGraphicsConfiguration) {
        return true;
      } else {
        return ConfigurationManager.isValidPriority(template, preferenceId, false);
      }
    } else {
      return ConfigurationManager.isValidPriority(template, preferenceId, keep);
    }
  }

  /**
   * Returns the template's rectangle, cast to HScreenRectangle, only when its priority passes with
   * keep true; otherwise returns null.
   */
  private static HScreenRectangle getPrefScreenRect(HScreenConfigTemplate template) {
    // preference 9 holds the requested screen rectangle
    if (isValidPriority(
        template,
        HScreenConfigTemplate.SCREEN_RECTANGLE,
        true)) {
      return (HScreenRectangle) template
          .getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE);
    } else {
      return null;
    }
  }

  /**
   * Returns null when the template is invalid against the current configuration or fails graphics
   * mixing or pixel alignment. Otherwise the manager flags which entries of the full list match,
   * and getMatchedConfig picks from those flags.
   */
  public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate template) {
    if (!ConfigurationManager.isValidTemplate(template, this.currentConfig)
        || !isValidPriority(
        template,
        HVideoConfigTemplate.GRAPHICS_MIXING,
        true)
        || !isValidPriority(
        template,
        HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED,
        true)) {
      return null;
    }
    boolean[] matches = this.cm.getConfigMatches(template, this.configurations);
    return getMatchedConfig(matches, template);
  }

  /**
   * Tries the templates in array order and returns the first non-null fit; an empty array or no
   * fit gives null.
   */
  public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate[] templates) {
    for (int i = 0; i < templates.length; i++) {
      HVideoConfiguration bestConfig = getBestConfiguration(templates[i]);
      if (bestConfig != null) {
        return bestConfig;
      }
    }
    return null;
  }

  private HVideoConfiguration getMatchedConfig(boolean[] matches,
                                               HVideoConfigTemplate template) {
    if (matches == null) {
      return null;
    }

    // Keep is chosen when the template prefers or requires keep resolution and either the keep
    // entry matches or nothing matches. For example, a PREFERRED keep template with every flag
    // false still yields a keep configuration.
    boolean keep
        = hasKeepPreference(template) && (matches[KEEP_CONFIG] || !hasMatch(matches));
    if (!(isValidPriority(template,
        HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT,
        keep) && isValidPriority(
        template,
        HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT,
        keep))) {
      return null;
    }

    if (keep) {
      // Returns a new keep configuration rather than the stored entry. Its area is the template's
      // rectangle, or else a copy of the stored entry's area, so the stored entry is not changed.
      VideoConfiguration vc = new VideoConfiguration(1, 3, true);
      // check if the template specifies its own rect
      HScreenRectangle rect = getPrefScreenRect(template);
      vc.setScreenArea(rect != null ? rect : this.configurations[KEEP_CONFIG]
          .getScreenArea());
      return vc;
    } else if (template instanceof BDVideoConfigTemplate
        && template.getPreferencePriority(BDVideoConfigTemplate.KEEP_RESOLUTION) == HScreenConfigTemplate.REQUIRED) {
      // keeping the resolution is required but cannot be used
      return null;
    } else {
      // Reached when keep resolution is not requested, or is only PREFERRED while the keep entry
      // fails and another entry matches. The first match in list order wins, so 2D entries come
      // before 3D ones.
      for (int i = 0; i != matches.length; i++) {
        if (matches[i]) {
          return this.configurations[i];
        }
      }
    }

    return null;
  }

  private static boolean hasMatch(boolean[] matches) {
    for (int i = 0; i < matches.length; i++) {
      if (matches[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only a BD template counts, and its KEEP_RESOLUTION priority must be REQUIRED or PREFERRED; any
   * other priority or a plain HAVi template gives false.
   */
  private static boolean hasKeepPreference(HVideoConfigTemplate template) {
    if (template instanceof BDVideoConfigTemplate) {
      int priority =
          template.getPreferencePriority(BDVideoConfigTemplate.KEEP_RESOLUTION);
      switch (priority) {
        case HScreenConfigTemplate.REQUIRED:
        case HScreenConfigTemplate.PREFERRED:
          return true;
        default:
          return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns the first listed entry matching all four properties, with S3D compared by the manager,
   * or null if none matches.
   */
  private VideoConfiguration getConfiguration(int res,
                                              int dar,
                                              boolean keep,
                                              S3DProperty s3d) {
    for (int i = 0; i < this.configurations.length; i++) {
      if (this.configurations[i].getResolution() == res
          && this.configurations[i].getDisplayAspectRatio() == dar
          && this.configurations[i].supportsKeepResolution() == keep
          && ConfigurationManager.compareS3D(this.configurations[i].getS3D(), s3d)) {
        return this.configurations[i];
      }
    }
    return null;
  }

  /**
   * A null s3d keeps the current S3D mode, and no listener is notified here. The entry found
   * becomes current and its screen area is set to rect, so a null rect resets it to the full
   * screen.
   */
  boolean changeInternalConfiguration(int res,
                                      int dar,
                                      boolean keep,
                                      HScreenRectangle rect,
                                      S3DProperty s3d) {
    VideoConfiguration newConfig = null;
    if (s3d != null) {
      newConfig = this.getConfiguration(res, dar, keep, s3d);
    } else {
      newConfig = this.getConfiguration(res, dar, keep, this.currentConfig.getS3D());
    }

    boolean configChanged = true;
    //if we're not keeping the resolution and the old resolution matches
    //the new mode, don't change it.
    if (this.currentConfig.equals(newConfig) && !(keep && rect != null)) {
      configChanged = false;
    }
    // Change Configuration
    if (newConfig != null && configChanged) {
      this.currentConfig = newConfig;
      this.currentConfig.setScreenArea(rect);
      return true;
    } else {
      return false;
    }
  }

  /**
   * The event's source is the default screen's default video device, and every registered listener
   * gets the same event object.
   */
  void fireConfigurationEvent() {
    HVideoDevice device = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
    lm.call(new ChangeConfiguration(new HScreenConfigurationEvent(device)));
  }

  public void addScreenConfigurationListener(HScreenConfigurationListener l) {
    this.lm.addListener(l);
  }

  /**
   * The listener passed in is registered, and is notified at once when bestFit is not supported by
   * a video template, or when the template is not a video template at all.
   */
  public void addScreenConfigurationListener(HScreenConfigurationListener l,
                                             HScreenConfigTemplate template,
                                             HVideoConfiguration bestFit,
                                             HScreenDevice device) {
    // Registration comes before the check, so a listener reported to at once also stays registered
    // for later events.
    this.lm.addListener(l);
    if (template instanceof HVideoConfigTemplate) {
      if (!((HVideoConfigTemplate)template).isConfigSupported(bestFit)) {
        l.report(new HScreenConfigurationEvent(device));
      }
    } else {
      l.report(new HScreenConfigurationEvent(device));
    }
  }

  public void removeScreenConfigurationListener(HScreenConfigurationListener l) {
    this.lm.removeListener(l);
  }

  /**
   * Display aspect ratio code 2 maps to 4:3 and any other code maps to 16:9, so each listed entry
   * with code 3 reports 16:9.
   */
  public Dimension getScreenAspectRatio() {
    return(currentConfig.getDisplayAspectRatio()==2)
      ?new Dimension(4,3):new Dimension(16,9);
  }

  /**
   * Carries one event for the listener manager, and doIt casts the object it receives to
   * HScreenConfigurationListener.
   */
  private static class ChangeConfiguration implements Action {
    HScreenConfigurationEvent sce;

    ChangeConfiguration(HScreenConfigurationEvent sce) {
      this.sce = sce;
    }

    public void doIt(Object o) {
      HScreenConfigurationListener l = (HScreenConfigurationListener) o;
      l.report(this.sce);
    }
  }

  /**
   * Undoes the constructor's registration with the ConfigurationManager.
   */
  public void cleanup() {
    this.cm.removeVideoDevice(this);
  }
}
