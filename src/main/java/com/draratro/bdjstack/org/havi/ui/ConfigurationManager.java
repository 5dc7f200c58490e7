/*
 * Tracks one process-wide screen configuration set and keeps the native video system and the
 * registered HAVi video, graphics and background devices in line with it. Video, graphics,
 * background or coherent requests arrive as resolution codes. Each is mapped to a configuration
 * set, pushed to the native DeviceControl, and only after it is accepted stored and applied to
 * every HAVi device, which then fire configuration events. Template helpers filter candidate
 * configurations by pixel aspect ratio, resolution and, on stereo profiles, an S3D property.
 * Native-side changes come back through deviceConfigurationChanged, which hands an action to a
 * ListenerManager whose doIt calls back into notifyDeviceConfigurationChanged.
 */
package com.draratro.bdjstack.org.havi.ui;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.Controller;
import javax.media.PackageManager;

import org.bluray.system.RegisterAccess;
import org.midebex.s3d.ui.HBackgroundConfigTemplateS3D;
import org.midebex.s3d.ui.HGraphicsConfigTemplateS3D;
import org.midebex.s3d.ui.HVideoConfigTemplateS3D;
import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;

public class ConfigurationManager
{
  /**
   * Configuration sets held in currentConfigSet. Only the two KEEP sets report keep-resolution
   * mode in getKeepResolutionMode. The 1920 and 960 sets share video and background resolution
   * code 1 and differ only in graphics resolution (1 versus 6).
   */
  private static final int CHANGE_1920 = 0;
  private static final int KEEP_1920 = 1;
  private static final int CHANGE_960 = 2;
  private static final int KEEP_960 = 3;
  private static final int CHANGE_1280 = 4;
  private static final int SD_576_16_9 = 5;
  private static final int SD_576_4_3 = 6;
  private static final int SD_480_16_9 = 7;
  private static final int SD_480_4_3 = 8;
  /**
   * Read once in the constructor from bit 0x2 of PSR 29; supportsPAL returns it unchanged.
   */
  private static boolean isPALCapable = false;
  /**
   * Starts at CHANGE_1920. The set* methods replace it only after the native DeviceControl has
   * accepted the new set; device notifications and setDefaultHAViConfiguration replace it
   * directly.
   */
  private static int currentConfigSet = CHANGE_1920;
  private static ConfigurationManager instance;
  /**
   * Most recently added video device. notifyDeviceConfigurationChanged reads its current
   * configuration without a null check, so one must be added before a notification is processed.
   */
  private static HVideoDeviceImpl videoDevice;
  private static ArrayList<HVideoDeviceImpl> videoDevices = new ArrayList();
  private static ArrayList<HGraphicsDeviceImpl> gfxDevices = new ArrayList();
  private static ArrayList<HBackgroundDeviceImpl> bgDevices = new ArrayList();
  /**
   * Native video-system control, found by reflection in getDeviceControl. If the lookup fails it
   * stays null, setNativeDevices then refuses every change, and the getters fall back to -1 or
   * null.
   */
  private static DeviceControl control;
  /**
   * Created in getInstance with the instance registered as its listener; notifications that arrive
   * while it is still null are dropped.
   */
  private static ListenerManager lm;

  /**
   * The control is resolved here before the register read, so the first getInstance call also
   * triggers the reflective lookup.
   */
  private ConfigurationManager()
  {
    control = getDeviceControl();
    isPALCapable = (RegisterAccess.getInstance().getPSR(29) & 0x2) != 0;
  }

  /**
   * The instance is assigned before lm is created, so a deviceConfigurationChanged call in that
   * gap finds lm null and is dropped.
   */
  public static synchronized ConfigurationManager getInstance() {
    if (instance == null) {
      instance = new ConfigurationManager();

      lm = new ListenerManager(false, 16);
      lm.addListener(instance, CoreAppContext.systemContext);
    }

    return instance;
  }

  /**
   * Only a stereo-capable profile can report 3D output, read from bit 0 of PSR 22; every other
   * profile returns false whatever the register holds.
   */
  public static boolean is3dOutputMode() {
    if (SysProfile.supportsStereoBDJ()) {
      return (RegisterAccess.getInstance().getPSR(22) & 0x1) == 1;
    }
    return false;
  }

  public boolean supportsPAL() {
    return isPALCapable;
  }

  /**
   * Returns -1 without a control. setDefaultHAViConfiguration compares this with 3, so -1 selects
   * the _4_3 SD sets.
   */
  int getDisplayAspectRatio() {
    if (control != null) {
      return control.getDAR();
    }
    return -1;
  }

  /**
   * The device lists are walked by setHAViDevices and fireConfigurationEvents. Adding a video
   * device also makes it the one that notifications compare against; removing it does not change
   * that reference.
   */
  synchronized void addVideoDevice(HVideoDeviceImpl dev) {
    videoDevices.add(dev);
    videoDevice = dev;
  }

  synchronized void removeVideoDevice(HVideoDeviceImpl dev) {
    videoDevices.remove(dev);
  }

  synchronized void addBackgroundDevice(HBackgroundDeviceImpl dev) {
    bgDevices.add(dev);
  }

  synchronized void removeBackgroundDevice(HBackgroundDeviceImpl dev) {
    bgDevices.remove(dev);
  }

  synchronized void addGraphicsDevice(HGraphicsDeviceImpl dev) {
    gfxDevices.add(dev);
  }

  synchronized void removeGraphicsDevice(HGraphicsDeviceImpl dev) {
    gfxDevices.remove(dev);
  }

  /**
   * Maps a resolution code to pixels: 1 gives 1920x1080, 2 gives 1280x720, 4 gives 720x576, 5
   * gives 720x480, 6 gives 960x540. Code 3 and any unknown code also give 1920x1080.
   */
  static Dimension getPixelResolution(int res) {
    Dimension dims = null;

    switch (res) {
    case 1:
      dims = new Dimension(1920, 1080);
      break;
    case 6:
      dims = new Dimension(960, 540);
      break;
    case 2:
      dims = new Dimension(1280, 720);
      break;
    case 5:
      dims = new Dimension(720, 480);
      break;
    case 4:
      dims = new Dimension(720, 576);
      break;
    case 3:
    default:
      dims = new Dimension(1920, 1080);
    }

    return dims;
  }

  /**
   * Square pixels for keep mode and for codes 1, 6 and 2. For 720x480 (code 5), dar 2 gives 11/10
   * and dar 3 gives 120/99. For 720x576 (code 4), dar 2 gives 16/15 and dar 3 gives 64/45.
   */
  static Dimension getPixelAspectRatio(int res, int dar, boolean keepRes) {
    Dimension ratio = null;

    if (keepRes)
      ratio = new Dimension(1, 1);
    else if ((res == 1) || (res == 6) || (res == 2)) {
      ratio = new Dimension(1, 1);
    }
    else if (res == 5) {
      if (dar == 2)
        ratio = new Dimension(11, 10);
      else if (dar == 3)
        ratio = new Dimension(120, 99);
    }
    else if (res == 4) {
      if (dar == 2)
        ratio = new Dimension(16, 15);
      else if (dar == 3) {
        ratio = new Dimension(64, 45);
      }
    }

    // Any other combination falls back to 1:1; for example code 5 with dar -1 reaches here with
    // ratio still null.
    if (ratio == null)
    {
      ratio = new Dimension(1, 1);
    }

    return ratio;
  }

  /**
   * REQUIRED fails when the feature is false and REQUIRED_NOT fails when it is true; any other
   * priority passes. Example: REQUIRED_NOT with val true returns false.
   */
  static boolean isValidPriority(HScreenConfigTemplate template, int index, boolean val) {
    int priority = template.getPreferencePriority(index);

    if (priority == HScreenConfigTemplate.REQUIRED) {
      if (!val) return false;
    } else if ((priority == HScreenConfigTemplate.REQUIRED_NOT) && 
      (val)) return false;

    return true;
  }

  /**
   * SCREEN_RECTANGLE and VIDEO_GRAPHICS_PIXEL_ALIGNED are checked as true, so a template marking
   * either REQUIRED_NOT is rejected for every configuration. Flicker filtering and interlacing
   * come from the configuration itself.
   */
  static boolean isValidTemplate(HScreenConfigTemplate template, HScreenConfiguration config) {
    if ((!isValidPriority(template, HScreenConfigTemplate.FLICKER_FILTERING, config.getFlickerFilter())) || 
      (!isValidPriority(template, HScreenConfigTemplate.INTERLACED_DISPLAY, config.getInterlaced())) || 
      (!isValidPriority(template, HScreenConfigTemplate.SCREEN_RECTANGLE, true)) || 
      (!isValidPriority(template, HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED, true))) return false;

    return true;
  }

  /**
   * The result is indexed like configs, so match flags computed from it line up with the candidate
   * array.
   */
  private static Dimension[] getPARConfigs(HScreenConfiguration[] configs) {
    Dimension[] output = new Dimension[configs.length];
    for (int i = 0; i < configs.length; i++) {
      output[i] = configs[i].getPixelAspectRatio();
    }
    return output;
  }

  private static Dimension[] getResConfigs(HScreenConfiguration[] configs) {
    Dimension[] output = new Dimension[configs.length];
    for (int i = 0; i < configs.length; i++) {
      output[i] = configs[i].getPixelResolution();
    }
    return output;
  }

  /**
   * REQUIRED and PREFERRED match by equality, the two NOT priorities by inequality, and anything
   * else matches every entry. The first two branches call equals on pref, so pref must be
   * non-null; getConfigMatches only passes values that isPARValid or isResValid accepted.
   */
  private static boolean[] getMatches(int priority, Dimension pref, Dimension[] dims)
  {
    boolean[] output = new boolean[dims.length];

    if ((priority == HScreenConfigTemplate.REQUIRED) || (priority == HScreenConfigTemplate.PREFERRED)) {
      for (int i = 0; i < output.length; i++) {
        output[i] = pref.equals(dims[i]);
      }
    }
    else if ((priority == HScreenConfigTemplate.REQUIRED_NOT) || (priority == HScreenConfigTemplate.PREFERRED_NOT)) {
      for (int i = 0; i < output.length; i++) {
        output[i] = (!pref.equals(dims[i]));
      }
    }
    else {
      for (int i = 0; i < output.length; i++) {
        output[i] = true;
      }
    }
    return output;
  }

  /**
   * Index 0 is pixel aspect ratio and index 1 is resolution. If any configuration satisfies both,
   * that intersection is returned. Otherwise a REQUIRED or REQUIRED_NOT axis is kept and the
   * preferred axis dropped; with no such pairing the result is null. Example: PAR REQUIRED 1:1,
   * resolution PREFERRED 720x480, configs [1920x1080 at 1:1, 720x480 at 16:15] give [true,false]
   * and [false,true], no overlap, so the result is [true,false].
   */
  private static boolean[] getMatches2(int[] priority, Dimension[] pref, Dimension[][] dims)
  {
    boolean[] output = new boolean[dims[0].length];
    boolean[] parOuts = getMatches(priority[0], pref[0], dims[0]);
    boolean[] resOuts = getMatches(priority[1], pref[1], dims[1]);

    boolean anyMatch = false;
    for (int i = 0; i < output.length; i++) {
      if ((parOuts[i]) && (resOuts[i])) {
        anyMatch = true;
        output[i] = true;
      }
    }
    if (anyMatch) {
      return output;
    }

    // The pairings are not symmetric: REQUIRED accepts either preferred priority on the other
    // axis, but REQUIRED_NOT only pairs with PREFERRED.
    if ((priority[0] == HScreenConfigTemplate.REQUIRED) && ((priority[1] == HScreenConfigTemplate.PREFERRED) || (priority[1] == HScreenConfigTemplate.PREFERRED_NOT)))
    {
      for (int i = 0; i < output.length; i++) {
        output[i] = pref[0].equals(dims[0][i]);
      }
    } else { if ((priority[0] == HScreenConfigTemplate.REQUIRED_NOT) && (priority[1] == HScreenConfigTemplate.PREFERRED))
      {
        for (int i = 0; i < output.length; i++) {
          output[i] = (!pref[0].equals(dims[0][i]));
        }
      } else { if ((priority[1] == HScreenConfigTemplate.REQUIRED) && ((priority[0] == HScreenConfigTemplate.PREFERRED) || (priority[0] == HScreenConfigTemplate.PREFERRED_NOT)))
        {
          for (int i = 0; i < output.length; i++) {
            output[i] = pref[1].equals(dims[1][i]);
          }
        } else { if ((priority[1] == HScreenConfigTemplate.REQUIRED_NOT) && (priority[0] == HScreenConfigTemplate.PREFERRED))
          {
            for (int i = 0; i < output.length; i++) {
              output[i] = (!pref[1].equals(dims[1][i]));
            }
          }
          else output = null;
        }
      }
    }
    return output;
  }

  /**
   * Returns one flag per configuration, or null when a hard constraint cannot be met. That happens
   * when a REQUIRED value is not among the supported ones, or a REQUIRED_NOT preference is null. A
   * preferred value outside the supported sets is ignored rather than rejected.
   */
  boolean[] getConfigMatches(HScreenConfigTemplate template, HScreenConfiguration[] configs) {
    Dimension parPref = (Dimension)template.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO);
    Dimension resPref = (Dimension)template.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION);

    boolean parOK = isPARValid(parPref);
    boolean resOK = isResValid(resPref);

    int parPriority = template.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO);
    int resPriority = template.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION);

    if (((parPriority == HScreenConfigTemplate.REQUIRED) && (!parOK)) || ((resPriority == HScreenConfigTemplate.REQUIRED) && (!resOK)) || (
      (parPriority == HScreenConfigTemplate.REQUIRED_NOT) && (parPref == null)) || (
      (resPriority == HScreenConfigTemplate.REQUIRED_NOT) && (resPref == null))) {
      return null;
    }

    boolean[] output = null;
    // Only axes whose preference is a supported value take part; with both valid the combined
    // rules of getMatches2 apply.
    if ((parOK) && (!resOK)) {
      output = getMatches(parPriority, parPref, getPARConfigs(configs));
    }
    else if ((!parOK) && (resOK)) {
      output = getMatches(resPriority, resPref, getResConfigs(configs));
    }
    else if ((parOK) && (resOK)) {
      int[] priority = { parPriority, resPriority };
      Dimension[] pref = { parPref, resPref };
      Dimension[][] dims = { getPARConfigs(configs), getResConfigs(configs) };

      output = getMatches2(priority, pref, dims);
    }
    else {
      // Neither axis constrains the choice, so every configuration starts as a match before the
      // S3D filter.
      output = new boolean[configs.length];
      for (int i = 0; i < output.length; i++) {
        output[i] = true;
      }
    }
    // The S3D pass only narrows: entries already false stay false. It runs only for the three S3D
    // template types holding a non-null S3D preference.
    if ((SysProfile.supportsStereoBDJ()) && (output != null)) {
      S3DProperty pref_s3dProperty = null;
      int pref_s3dPriority = HScreenConfigTemplate.DONT_CARE;
      if ((template instanceof HVideoConfigTemplateS3D)) {
        pref_s3dProperty = (S3DProperty)template.getPreferenceObject(HVideoConfigTemplateS3D.S3D);
        pref_s3dPriority = template.getPreferencePriority(HVideoConfigTemplateS3D.S3D);
      } else if ((template instanceof HGraphicsConfigTemplateS3D)) {
        pref_s3dProperty = (S3DProperty)template.getPreferenceObject(HGraphicsConfigTemplateS3D.S3D);
        pref_s3dPriority = template.getPreferencePriority(HGraphicsConfigTemplateS3D.S3D);
      } else if ((template instanceof HBackgroundConfigTemplateS3D)) {
        pref_s3dProperty = (S3DProperty)template.getPreferenceObject(HBackgroundConfigTemplateS3D.S3D);
        pref_s3dPriority = template.getPreferencePriority(HBackgroundConfigTemplateS3D.S3D);
      }
      if (pref_s3dProperty != null) {
        if ((pref_s3dPriority == HScreenConfigTemplate.REQUIRED) || (pref_s3dPriority == HScreenConfigTemplate.PREFERRED)) {
          for (int i = 0; i < configs.length; i++) {
            // REQUIRED and PREFERRED are treated alike here, so a configuration whose S3D value
            // differs is cleared even when the template only prefers it.
            output[i] = (output[i] != false ? pref_s3dProperty.equals(getS3D(configs[i])) : false);
          }
        }
        else if ((pref_s3dPriority == HScreenConfigTemplate.REQUIRED_NOT) || (pref_s3dPriority == HScreenConfigTemplate.PREFERRED_NOT)) {
          for (int i = 0; i < configs.length; i++) {
            output[i] = (output[i] != false ? !pref_s3dProperty.equals(getS3D(configs[i])) : false);
          }
        }
      }

    }

    return output;
  }

  /**
   * Configurations of any other type yield null, which equals never matches, so they fail a
   * positive S3D preference and pass a negative one.
   */
  private static S3DProperty getS3D(HScreenConfiguration config) {
    if ((config instanceof VideoConfiguration))
      return ((VideoConfiguration)config).getS3D();
    if ((config instanceof GraphicsConfiguration))
      return ((GraphicsConfiguration)config).getS3D();
    if ((config instanceof BackgroundConfiguration)) {
      return ((BackgroundConfiguration)config).getS3D();
    }

    return null;
  }

  /**
   * The five aspect ratios getPixelAspectRatio can produce; null and any other value are
   * unsupported.
   */
  private static boolean isPARValid(Dimension dim) {
    if (dim == null) return false;

    if ((dim.equals(new Dimension(1, 1))) || 
      (dim.equals(new Dimension(120, 99))) || 
      (dim.equals(new Dimension(64, 45))) || 
      (dim.equals(new Dimension(11, 10))) || 
      (dim.equals(new Dimension(16, 15)))) return true;

    return false;
  }

  /**
   * The same five sizes getPixelResolution produces.
   */
  private static boolean isResValid(Dimension dim) {
    if (dim == null) return false;
    if ((dim.equals(new Dimension(1920, 1080))) || 
      (dim.equals(new Dimension(1280, 720))) || 
      (dim.equals(new Dimension(720, 480))) || 
      (dim.equals(new Dimension(720, 576))) || 
      (dim.equals(new Dimension(960, 540)))) return true;

    return false;
  }

  /**
   * A non-null config must be a VideoConfiguration and answers for itself. With null, the answer
   * is whether the current set is a KEEP set.
   */
  public boolean supportsKeepResolution(HVideoConfiguration config) {
    if (config != null) {
      return ((VideoConfiguration)config).supportsKeepResolution();
    }

    if ((currentConfigSet != KEEP_1920) && (currentConfigSet != KEEP_960))
    {
      return false;
    }

    return true;
  }

  /**
   * Returns null without a control, which isAcceptedChangeConfig treats as nothing to conflict
   * with.
   */
  private Dimension getInputVideoSize()
  {
    if (control != null) {
      return control.getInputVideoSize();
    }

    return null;
  }

  /**
   * Refuses a 2D/3D switch while video plays, and any 3D request without a stereo display. In 3D
   * with video playing, a resolution change is also refused unless the code is -1. Example: 3D
   * output, playing, current CHANGE_1280 (video code 2), request code 1 in 3D gives false.
   */
  boolean isAcceptedChangeConfigS3D(int requestedVideoResolution, boolean requestedS3DProperty) {
    boolean is3dOutputMode = is3dOutputMode();
    if ((is3dOutputMode != requestedS3DProperty) && 
      (isVideoPlaying()))
    {
      return false;
    }
    if ((requestedS3DProperty) && (!isSupportStereoDisplay()))
    {
      return false;
    }

    if ((is3dOutputMode) && (requestedS3DProperty) && (isVideoPlaying()) && 
      (requestedVideoResolution != -1) && 
      (requestedVideoResolution != getVideoResolution(currentConfigSet)))
    {
      return false;
    }

    return true;
  }

  /**
   * Only profile 5 consults bit 0 of PSR 23; other profiles report no stereo display.
   */
  static boolean isSupportStereoDisplay()
  {
    if (SysProfile.getProfile() == 5) {
      return (RegisterAccess.getInstance().getPSR(23) & 0x1) == 1;
    }
    return false;
  }

  /**
   * The keep-resolution flag defaults to the current set's mode; only a VideoConfiguration
   * supplies its own. Configurations of any other type are refused.
   */
  boolean isAcceptedChangeConfig(HScreenConfiguration config)
  {
    int resolution = 0;
    boolean hasKeep = supportsKeepResolution(null);

    if ((config instanceof BackgroundConfiguration)) {
      resolution = ((BackgroundConfiguration)config).getResolution();
    }
    else if ((config instanceof VideoConfiguration)) {
      resolution = ((VideoConfiguration)config).getResolution();
      hasKeep = ((VideoConfiguration)config).supportsKeepResolution();
    }
    else if ((config instanceof GraphicsConfiguration)) {
      resolution = ((GraphicsConfiguration)config).getResolution();
    }
    else {
      return false;
    }

    return isAcceptedChangeConfig(resolution, hasKeep);
  }

  /**
   * With no video playing, or no known input size, any request is accepted. Example: in KEEP_1920
   * with 1920x1080 input, graphics code 6 passes at the second clause below. In CHANGE_1280, code
   * 1 without keep skips the switch and fails every later test.
   */
  boolean isAcceptedChangeConfig(int resolution, boolean hasKeep)
  {
    Dimension videoSize = getInputVideoSize();
    if ((!isVideoPlaying()) || (videoSize == null)) {
      return true;
    }

    // In a KEEP set, a resolution matching the input video, 960 over 1080 input, or any keep
    // request is accepted. CHANGE_1280 falls through without considering hasKeep; every other set
    // accepts a keep request at once.
    switch (currentConfigSet) {
    case KEEP_1920:
    case KEEP_960:
      if ((videoSize.equals(getPixelResolution(resolution))) || (
        (videoSize.equals(new Dimension(1920, 1080))) && (resolution == 6))) {
        return true;
      }
      if (hasKeep) {
        return true;
      }

      break;
    case CHANGE_1280:
      break;
    default:
      if (hasKeep) {
        return true;
      }
    }

    // Moving between the 1920 and 960 graphics sizes, which share one video resolution, is
    // accepted from either family.
    if (((currentConfigSet == KEEP_1920) || (currentConfigSet == CHANGE_1920)) && (resolution == 6)) {
      return true;
    }
    if (((currentConfigSet == KEEP_960) || (currentConfigSet == CHANGE_960)) && (resolution == 1)) {
      return true;
    }

    // Otherwise only a request that keeps both graphics resolution and keep mode unchanged is
    // allowed.
    if ((getGraphicsResolution(currentConfigSet) == resolution) && (getKeepResolutionMode(currentConfigSet) == hasKeep))
    {
      return true; }

    return false;
  }

  /**
   * Code 1 stays in the 960 family if already there and picks KEEP or CHANGE from the flag; code 2
   * ignores the flag. Code 3 and unknown codes return false before any state changes. The native
   * side is set first, and currentConfigSet and the HAVi devices change only if it accepts.
   */
  synchronized boolean setVideoConfiguration(int videoResolution, int displayAspectRatio, boolean hasKeepResolution, HScreenRectangle size, S3DProperty s3dProperty)
  {
    int newResConfig = CHANGE_1920;
    switch (videoResolution) {
    case 1:
      if ((currentConfigSet == KEEP_960) || (currentConfigSet == CHANGE_960))
        newResConfig = hasKeepResolution ? KEEP_960 : CHANGE_960;
      else
        newResConfig = hasKeepResolution ? KEEP_1920 : CHANGE_1920;
      break;
    case 2:
      newResConfig = CHANGE_1280;
      break;
    case 5:
      newResConfig = displayAspectRatio == 3 ? SD_480_16_9 : SD_480_4_3;
      break;
    case 4:
      newResConfig = displayAspectRatio == 3 ? SD_576_16_9 : SD_576_4_3;
      break;
    case 3:
    default:
      return false;
    }

    // All planes default to 2D. A non-2D video request outside 3D output also sets graphics and
    // background to ONE_PLANE; already in 3D output it leaves them null.
    S3DProperties s3dProperties = new S3DProperties(S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT);

    // isTwod treats null as non-2D on stereo profiles, so a null S3D argument there takes the 3D
    // path.
    if (!isTwod(s3dProperty)) {
      if (!is3dOutputMode())
        s3dProperties = new S3DProperties(s3dProperty, S3DProperty.ONE_PLANE, S3DProperty.ONE_PLANE);
      else {
        s3dProperties = new S3DProperties(s3dProperty, null, null);
      }
    }
    if (!setNativeDevices(newResConfig, size, s3dProperties)) {
      return false;
    }
    currentConfigSet = newResConfig;

    setHAViDevices(currentConfigSet, size, s3dProperties);

    return true;
  }

  /**
   * Keep mode carries across the 1920/960 swap: code 1 gives KEEP_1920 only from KEEP_960, and
   * code 6 gives KEEP_960 only from KEEP_1920. Example: from KEEP_1920, code 6 gives KEEP_960;
   * from CHANGE_1280 it gives CHANGE_960.
   */
  synchronized boolean setGraphicsConfiguration(int graphicsResolution, int displayAspectRatio, S3DProperty s3dProperty)
  {
    int newResConfig = CHANGE_1920;
    switch (graphicsResolution) {
    case 1:
      newResConfig = currentConfigSet == KEEP_960 ? KEEP_1920 : CHANGE_1920;
      break;
    case 6:
      newResConfig = currentConfigSet == KEEP_1920 ? KEEP_960 : CHANGE_960;
      break;
    case 2:
      newResConfig = CHANGE_1280;
      break;
    case 5:
      newResConfig = displayAspectRatio == 3 ? SD_480_16_9 : SD_480_4_3;
      break;
    case 4:
      newResConfig = displayAspectRatio == 3 ? SD_576_16_9 : SD_576_4_3;
      break;
    case 3:
    default:
      return false;
    }

    S3DProperties s3dProperties = new S3DProperties(S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT);

    if (!isTwod(s3dProperty)) {
      // Non-2D graphics outside 3D output puts video on TWO_PLANES and background on ONE_PLANE.
      if (!is3dOutputMode())
        s3dProperties = new S3DProperties(S3DProperty.TWO_PLANES, s3dProperty, S3DProperty.ONE_PLANE);
      else {
        s3dProperties = new S3DProperties(null, s3dProperty, null);
      }
    }
    if (!setNativeDevices(newResConfig, null, s3dProperties)) {
      return false;
    }
    currentConfigSet = newResConfig;

    setHAViDevices(currentConfigSet, null, s3dProperties);

    return true;
  }

  /**
   * Code 1 keeps the current set when it is KEEP_960, CHANGE_960 or KEEP_1920; otherwise it ends
   * on CHANGE_1920. Code 6 has no case, so it falls to default and is refused.
   */
  synchronized boolean setBackgroundConfiguration(int backgroundResolution, int displayAspectRatio, S3DProperty s3dProperty)
  {
    int newResConfig = CHANGE_1920;
    switch (backgroundResolution) {
    case 1:
      if ((currentConfigSet != KEEP_960) && (currentConfigSet != CHANGE_960) && 
        (currentConfigSet != KEEP_1920)) {
        if (currentConfigSet != CHANGE_1920)
          newResConfig = CHANGE_1920;
      }
      else {
        newResConfig = currentConfigSet;
      }
      break;
    case 2:
      newResConfig = CHANGE_1280;
      break;
    case 5:
      newResConfig = displayAspectRatio == 3 ? SD_480_16_9 : SD_480_4_3;
      break;
    case 4:
      newResConfig = displayAspectRatio == 3 ? SD_576_16_9 : SD_576_4_3;
      break;
    case 3:
    default:
      return false;
    }

    S3DProperties s3dProperties = new S3DProperties(S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT);

    if (!isTwod(s3dProperty)) {
      if (!is3dOutputMode())
        s3dProperties = new S3DProperties(S3DProperty.TWO_PLANES, S3DProperty.ONE_PLANE, s3dProperty);
      else {
        s3dProperties = new S3DProperties(null, null, s3dProperty);
      }
    }
    if (!setNativeDevices(newResConfig, null, s3dProperties)) {
      return false;
    }
    currentConfigSet = newResConfig;

    setHAViDevices(currentConfigSet, null, s3dProperties);

    return true;
  }

  /**
   * The width argument is matched against the same resolution codes as the other setters, and here
   * code 6 picks a 960 set directly. S3D values are used only if all three are non-2D; otherwise
   * every plane is 2D.
   */
  synchronized boolean setCoherentConfiguration(int width, int displayAspectRatio, boolean hasKeepResolution, S3DProperty s3dVideo, S3DProperty s3dGraphics, S3DProperty s3dBackgroundDevice)
  {
    int newResConfig = CHANGE_1920;
    switch (width) {
    case 1:
      newResConfig = hasKeepResolution ? KEEP_1920 : CHANGE_1920;
      break;
    case 2:
      newResConfig = CHANGE_1280;
      break;
    case 5:
      newResConfig = displayAspectRatio == 3 ? SD_480_16_9 : SD_480_4_3;
      break;
    case 4:
      newResConfig = displayAspectRatio == 3 ? SD_576_16_9 : SD_576_4_3;
      break;
    case 6:
      newResConfig = hasKeepResolution ? KEEP_960 : CHANGE_960;
      break;
    case 3:
    default:
      return false;
    }

    // Outside 3D output, null entries are replaced by TWO_PLANES for video and ONE_PLANE for
    // graphics and background; in 3D output the three values pass through as given.
    S3DProperties s3dProperties = (!isTwod(s3dVideo)) && (!isTwod(s3dGraphics)) && (!isTwod(s3dBackgroundDevice)) ? (!is3dOutputMode() ? new S3DProperties(s3dVideo != null ? s3dVideo : S3DProperty.TWO_PLANES, s3dGraphics != null ? s3dGraphics : S3DProperty.ONE_PLANE, s3dBackgroundDevice != null ? s3dBackgroundDevice : S3DProperty.ONE_PLANE) : new S3DProperties(s3dVideo, s3dGraphics, s3dBackgroundDevice)) : new S3DProperties(S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT);

    if (!setNativeDevices(newResConfig, null, s3dProperties)) {
      return false;
    }
    currentConfigSet = newResConfig;

    setHAViDevices(currentConfigSet, null, s3dProperties);

    return true;
  }

  /**
   * Background and video resolution use identical tables. They differ from graphics only in
   * mapping the 960 sets to code 1 rather than 6; unknown sets give -1.
   */
  private static int getBackgroundResolution(int configSet) {
    switch (configSet) {
    case CHANGE_1920:
    case KEEP_1920:
    case CHANGE_960:
    case KEEP_960:
      return 1;
    case CHANGE_1280:
      return 2;
    case SD_576_16_9:
    case SD_576_4_3:
      return 4;
    case SD_480_16_9:
    case SD_480_4_3:
      return 5;
    }
    return -1;
  }

  private static int getVideoResolution(int configSet) {
    switch (configSet) {
    case CHANGE_1920:
    case KEEP_1920:
    case KEEP_960:
    case CHANGE_960:
      return 1;
    case CHANGE_1280:
      return 2;
    case SD_576_16_9:
    case SD_576_4_3:
      return 4;
    case SD_480_16_9:
    case SD_480_4_3:
      return 5;
    }
    return -1;
  }

  private static int getGraphicsResolution(int configSet) {
    switch (configSet) {
    case CHANGE_1920:
    case KEEP_1920:
      return 1;
    case KEEP_960:
    case CHANGE_960:
      return 6;
    case CHANGE_1280:
      return 2;
    case SD_576_16_9:
    case SD_576_4_3:
      return 4;
    case SD_480_16_9:
    case SD_480_4_3:
      return 5;
    }
    return -1;
  }

  int getCurrentGraphicsResolution() {
    return getGraphicsResolution(currentConfigSet);
  }

  /**
   * Only the two SD _4_3 sets report code 2; every other known set reports 3, and unknown sets -1.
   */
  private static int getDisplayAspectRatio(int configSet)
  {
    switch (configSet) {
    case CHANGE_1280:
    case SD_576_16_9:
    case SD_480_16_9:
    case CHANGE_1920:
    case KEEP_1920:
    case KEEP_960:
    case CHANGE_960:
      return 3;
    case SD_576_4_3:
    case SD_480_4_3:
      return 2;
    }
    return -1;
  }

  /**
   * True only for KEEP_1920 and KEEP_960; the other listed cases fall through to false.
   */
  private static boolean getKeepResolutionMode(int configSet) {
    switch (configSet) {
    case KEEP_1920:
    case KEEP_960:
      return true;
    case CHANGE_1280:
    case SD_576_16_9:
    case SD_576_4_3:
    case SD_480_16_9:
    case SD_480_4_3:
    case CHANGE_1920:
    case CHANGE_960:
    }
    return false;
  }

  /**
   * Null-safe equality: two nulls are equal, and null never equals a non-null value.
   */
  public static boolean compareS3D(S3DProperty first, S3DProperty second)
  {
    if (first == null) {
      return second == null;
    }
    return first.equals(second);
  }

  /**
   * Null counts as not 2D on stereo profiles and as 2D elsewhere; the set* methods branch on this.
   */
  public static boolean isTwod(S3DProperty s3dproperty)
  {
    if (SysProfile.supportsStereoBDJ()) {
      return s3dproperty == null ? false : 
        s3dproperty.equals(S3DProperty.TWOD_OUTPUT);
    }

    return s3dproperty == null ? true : s3dproperty.equals(S3DProperty.TWOD_OUTPUT);
  }

  public static boolean isOnePlane(S3DProperty s3dproperty)
  {
    return s3dproperty == null ? false : s3dproperty.equals(S3DProperty.ONE_PLANE);
  }

  public static boolean isTwoPlanes(S3DProperty s3dproperty)
  {
    return s3dproperty == null ? false : s3dproperty.equals(S3DProperty.TWO_PLANES);
  }

  /**
   * Events go only to device types where at least one device reported a change, and each device of
   * that type fires.
   */
  private void fireConfigurationEvents(boolean gfx, boolean video, boolean bg)
  {
    if (gfx) {
      for (int i = 0; i < gfxDevices.size(); i++) {
        gfxDevices.get(i).fireConfigurationEvent();
      }
    }
    if (video) {
      for (int i = 0; i < videoDevices.size(); i++) {
        videoDevices.get(i).fireConfigurationEvent();
      }
    }
    if (bg) {
      for (int i = 0; i < bgDevices.size(); i++) {
        bgDevices.get(i).fireConfigurationEvent();
      }
    }
  }

  /**
   * Resolutions, aspect ratio and keep mode are all derived from the set. Every registered device
   * is updated before any event fires, and the graphics and background planes are then made
   * visible. On profiles with a secondary stream, picture-in-picture is made playable only outside
   * keep mode.
   */
  private void setHAViDevices(int configSet, HScreenRectangle size, S3DProperties s3dProperties)
  {
    boolean gfx = false; boolean video = false; boolean bg = false;

    int graphicsResolution = getGraphicsResolution(configSet);
    int videoResolution = getVideoResolution(configSet);
    int backgroundResolution = getBackgroundResolution(configSet);
    int displayAspectRatio = getDisplayAspectRatio(configSet);

    boolean hasKeepResolution = getKeepResolutionMode(configSet);

    int i = 0; for (int j = gfxDevices.size(); i < j; i++) {
      HGraphicsDeviceImpl gfxDev = gfxDevices.get(i);
      if (gfxDev.changeInternalConfiguration(graphicsResolution, displayAspectRatio, s3dProperties.graphics))
      {
        gfx = true;
      }
    }
    i = 0; for (int j = videoDevices.size(); i < j; i++) {
      HVideoDeviceImpl videoDev = videoDevices.get(i);
      if (videoDev.changeInternalConfiguration(videoResolution, displayAspectRatio, hasKeepResolution, size, s3dProperties.video))
      {
        video = true;
      }
    }
    i = 0; for (int j = bgDevices.size(); i < j; i++) {
      HBackgroundDeviceImpl bgDev = bgDevices.get(i);
      if (bgDev.changeInternalConfiguration(backgroundResolution, displayAspectRatio, s3dProperties.background))
      {
        bg = true;
      }
    }
    fireConfigurationEvents(gfx, video, bg);

    setGraphicsDeviceVisible(true);
    setBackgroundDeviceVisible(true);

    if (SysProfile.supportsSecondaryStream()) {
      control.setPipPlayable(!hasKeepResolution);
    }
  }

  /**
   * Only graphics resolution, aspect ratio, keep mode, screen area and S3D values reach the native
   * side; the video and background codes are not sent. Returns false without a control.
   */
  private boolean setNativeDevices(int configSet, HScreenRectangle size, S3DProperties s3dProperties)
  {
    if (control == null) {
      return false;
    }
    int graphicsResolution = getGraphicsResolution(configSet);
    boolean hasKeepResolution = getKeepResolutionMode(configSet);
    int displayAspectRatio = getDisplayAspectRatio(configSet);

    return control.setScreenConfiguration(graphicsResolution, displayAspectRatio, hasKeepResolution, size, s3dProperties);
  }

  /**
   * Each requested device must be owned by the caller or free. When all three are requested and
   * all three are free the answer is still false, so the caller must hold at least one. Example:
   * graphics alone and free gives true.
   */
  static boolean hasConfigPermission(boolean gfx, boolean video, boolean bg)
  {
    ResourceManager rm = ResourceManager.getInstance();
    HGraphicsDevice gfxDev = null;
    HVideoDevice videoDev = null;
    HBackgroundDevice bgDev = null;

    if (gfx) {
      gfxDev = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
      if ((!rm.isOwner(gfxDev, Resource.GRAPHICS_DEVICE)) && 
        (!rm.isFree(gfxDev, Resource.GRAPHICS_DEVICE))) return false;
    }
    if (video) {
      videoDev = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
      if ((!rm.isOwner(videoDev, Resource.VIDEO_DEVICE)) && 
        (!rm.isFree(videoDev, Resource.VIDEO_DEVICE))) return false;
    }
    if (bg) {
      bgDev = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();
      if ((!rm.isOwner(bgDev, Resource.BACKGROUND_DEVICE)) && 
        (!rm.isFree(bgDev, Resource.BACKGROUND_DEVICE))) return false;
    }
    if ((gfx) && (video) && (bg) && (rm.isFree(gfxDev, Resource.GRAPHICS_DEVICE)) && 
      (rm.isFree(videoDev, Resource.VIDEO_DEVICE)) && 
      (rm.isFree(bgDev, Resource.BACKGROUND_DEVICE))) return false;

    return true;
  }

  /**
   * Playing means the AV decoder's resource client is an AbstractPlayer in the Started state.
   */
  private boolean isVideoPlaying() {
    try {
      Object decoder = ResourceManager.getInstance().getClient(Resource.AV_DECODER);

      if (!(decoder instanceof AbstractPlayer)) {
        return false;
      }
      // Any failure counts as not playing.
      if (((Controller)decoder).getState() != Controller.Started) {
        return false;
      }

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Unlike the set* methods, this never calls the native side; it only aligns currentConfigSet and
   * the HAVi devices with what the control reported. Identical state returns at once. The video
   * device's current template must hold a resolution and a screen rectangle.
   */
  private synchronized void notifyDeviceConfigurationChanged(int resolution, int displayAspectRatio, HScreenRectangle screen_area, boolean is3DVideo)
  {
    VideoConfiguration current = (VideoConfiguration)videoDevice.getCurrentConfiguration();
    Dimension currentResolution = (Dimension)current.getConfigTemplate().getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION);
    HScreenRectangle currentScreenArea = (HScreenRectangle)current.getConfigTemplate().getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE);
    if ((currentResolution.equals(getPixelResolution(resolution))) && 
      (current.getDisplayAspectRatio() == displayAspectRatio) && 
      (currentScreenArea.equals(screen_area)) && 
      (is3DVideo == (!isTwod(current.getS3D())))) {
      return;
    }

    // When only the screen area differs, keep sets update the area in place and fire a video event
    // alone; every other set ignores the change.
    if ((currentResolution.equals(getPixelResolution(resolution))) && 
      (current.getDisplayAspectRatio() == displayAspectRatio) && 
      (!currentScreenArea.equals(screen_area)) && 
      (is3DVideo == (!isTwod(current.getS3D())))) {
      if ((currentConfigSet == KEEP_1920) || (currentConfigSet == KEEP_960)) {
        current.setScreenArea(screen_area);
        videoDevice.fireConfigurationEvent();
      }
      return;
    }

    // The notification carries no keep flag, so the current set's mode is carried over, as is the
    // 960 family for code 1.
    boolean hasKeepResolution = (currentConfigSet == KEEP_1920) || (currentConfigSet == KEEP_960);

    int newResConfig = CHANGE_1920;
    switch (resolution) {
    case 1:
      if ((currentConfigSet == KEEP_960) || (currentConfigSet == CHANGE_960))
        newResConfig = hasKeepResolution ? KEEP_960 : CHANGE_960;
      else
        newResConfig = hasKeepResolution ? KEEP_1920 : CHANGE_1920;
      break;
    case 2:
      newResConfig = CHANGE_1280;
      break;
    case 5:
      newResConfig = displayAspectRatio == 3 ? SD_480_16_9 : SD_480_4_3;
      break;
    case 4:
      newResConfig = displayAspectRatio == 3 ? SD_576_16_9 : SD_576_4_3;
      break;
    case 3:
    default:
      // Code 3 and unknown codes are ignored, leaving every device unchanged.
      return;
    }
    currentConfigSet = newResConfig;

    S3DProperties s3dProperties = null;
    // A 3D notification passes null for every plane; 2D forces TWOD_OUTPUT on all three.
    if (is3DVideo)
      s3dProperties = new S3DProperties(null, null, null);
    else {
      s3dProperties = new S3DProperties(S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT, S3DProperty.TWOD_OUTPUT);
    }

    setHAViDevices(currentConfigSet, screen_area, s3dProperties);
  }

  /**
   * Re-reads the configuration id, aspect ratio, video rectangle and output mode at the moment the
   * action runs; no-op without a control.
   */
  private synchronized void notifyDeviceConfigurationChanged() {
    if (control == null) {
      return;
    }
    notifyDeviceConfigurationChanged(
      control.getScreenConfigurationId(), 
      control.getDAR(), 
      control.getVideoScreenRect(), 
      is3dOutputMode());
  }

  /**
   * Both overloads defer to lm, whose actions receive this instance as the service argument in
   * doIt.
   */
  public void deviceConfigurationChanged(int resolution, int displayAspectRatio, HScreenRectangle screen_area, boolean is3dOutputMode)
  {
    if (lm != null)
      lm.call(new DeviceConfigChangedAction(resolution, displayAspectRatio, screen_area, is3dOutputMode));
  }

  public void deviceConfigurationChanged()
  {
    if (lm != null)
      lm.call(new DeviceConfigChangedAction2());
  }

  /**
   * Code 3 is remapped to 5 before the switch, so its case label is never reached, and unknown
   * codes keep the current set. SD choices read the control's aspect ratio. Only HAVi devices are
   * updated, under the same instance monitor the synchronized methods use. Example: code 3 with
   * aspect ratio 3 gives SD_480_16_9.
   */
  public static void setDefaultHAViConfiguration(int resolution, S3DProperties s3dProperties)
  {
    int newResConfig = CHANGE_1920;
    synchronized (getInstance()) {
      switch (resolution == 3 ? 5 : resolution) {
      case 1:
        newResConfig = CHANGE_1920;
        break;
      case 2:
        newResConfig = CHANGE_1280;
        break;
      case 5:
        newResConfig = getInstance().getDisplayAspectRatio() == 3 ? SD_480_16_9 : SD_480_4_3;
        break;
      case 4:
        newResConfig = getInstance().getDisplayAspectRatio() == 3 ? SD_576_16_9 : SD_576_4_3;
        break;
      case 6:
        newResConfig = CHANGE_960;
        break;
      case 3:
      default:
        newResConfig = currentConfigSet;
      }

      currentConfigSet = newResConfig;

      getInstance().setHAViDevices(currentConfigSet, null, s3dProperties);
    }
  }

  /**
   * Builds a class name from the first content prefix plus ".media.controls.VideoSystem" and calls
   * that class's static getInstance reflectively. Only the four reflective exceptions are caught
   * and printed; control then stays null and the lookup is retried on the next call.
   */
  private static synchronized DeviceControl getDeviceControl()
  {
    if (control == null)
    {
      Vector prefixes = PackageManager.getContentPrefixList();

      String className = new StringBuffer().append((String)prefixes.elementAt(0)).append(".media.controls.VideoSystem").toString();
      try
      {
        Class c = Class.forName(className);
        Method m = c.getMethod("getInstance", null);
        control = (DeviceControl)m.invoke(null, null);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
    return control;
  }

  /**
   * This and the two visibility setters pass straight through to the control and do nothing
   * without one.
   */
  void setBackgroundDeviceColor(int red, int green, int blue) {
    if (control != null)
      control.setBackgroundDeviceColor(red, green, blue);
  }

  void setGraphicsDeviceVisible(boolean visible)
  {
    if (control != null)
      control.setGraphicsDeviceVisible(visible);
  }

  void setBackgroundDeviceVisible(boolean visible)
  {
    if (control != null)
      control.setBackgroundDeviceVisible(visible);
  }

  /**
   * Carries no values; the state is read from the control only when doIt runs.
   */
  private static class DeviceConfigChangedAction2
    implements Action
  {
    DeviceConfigChangedAction2()
    {
    }

    public void doIt(Object service)
    {
      ((ConfigurationManager)service).notifyDeviceConfigurationChanged();
    }
  }

  /**
   * Holds the values captured when the native notification arrived, replayed unchanged in doIt.
   */
  private static class DeviceConfigChangedAction
    implements Action
  {
    private final int resolution;
    private final int displayAspectRatio;
    private final HScreenRectangle screenRect;
    private final boolean stereo;

    DeviceConfigChangedAction(int resolution, int displayAspectRatio, HScreenRectangle screenRect, boolean stereo)
    {
      this.resolution = resolution;
      this.displayAspectRatio = displayAspectRatio;
      this.screenRect = screenRect;
      this.stereo = stereo;
    }

    public void doIt(Object service) {
      ((ConfigurationManager)service).notifyDeviceConfigurationChanged(this.resolution, this.displayAspectRatio, this.screenRect, this.stereo);
    }
  }
}
