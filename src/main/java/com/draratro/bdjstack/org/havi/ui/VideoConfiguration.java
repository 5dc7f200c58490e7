/*
 * Describes one video output configuration by resolution code, display aspect ratio code,
 * keep-resolution flag and S3D mode, all set at construction, plus a changeable screen rectangle.
 * Pixel resolution and pixel aspect ratio are looked up from ConfigurationManager on each call.
 * The template it builds adds the keep-resolution and S3D preferences.
 */
package com.draratro.bdjstack.org.havi.ui;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;
import org.midebex.s3d.ui.HVideoConfigTemplateS3D;
import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;

public class VideoConfiguration extends HVideoConfiguration {
  private final int res;
  private final int dar;
  private final boolean keep;
  private HScreenRectangle rect;
  private S3DProperty s3d;

  protected VideoConfiguration(int resolution,
                               int displayAspectRatio,
                               boolean keepResolution) {
    res = resolution;
    dar = displayAspectRatio;
    keep = keepResolution;
    // Without an explicit mode the configuration is 2D.
    s3d = S3DProperty.TWOD_OUTPUT;
  }

  protected VideoConfiguration(int resolution,
                               int displayAspectRatio,
                               boolean keepResolution,
                               S3DProperty s3dProperty) {
    res = resolution;
    dar = displayAspectRatio;
    keep = keepResolution;
    s3d = s3dProperty;
  }

  public HVideoDevice getDevice() {
    HScreen screen = HScreen.getDefaultHScreen();
    return screen.getDefaultHVideoDevice();
  }

  public Dimension getPixelAspectRatio() {
    return ConfigurationManager.getPixelAspectRatio(res, dar, false);
  }

  public Dimension getPixelResolution() {
    return ConfigurationManager.getPixelResolution(res);
  }

  /**
   * Returns a fresh copy, so changing the result leaves the stored rectangle alone. With none
   * stored, the area is the whole screen: 0, 0, 1, 1.
   */
  public HScreenRectangle getScreenArea() {
    if (rect != null) {
      return new HScreenRectangle(rect.x, rect.y, rect.width, rect.height);
    }
    return new HScreenRectangle(0f, 0f, 1f, 1f);
  }

  /**
   * Stores the given reference without copying; null brings back the full-screen default.
   */
  void setScreenArea(HScreenRectangle newRect) {
    rect = newRect;
  }

  /**
   * A keep configuration marks KEEP_RESOLUTION as REQUIRED and any other as REQUIRED_NOT, with
   * this configuration as the object. The S3D mode is always marked REQUIRED.
   */
  public HVideoConfigTemplate getConfigTemplate() {
    HVideoConfigTemplate template = super.getConfigTemplate();
    // set keep-resolution and display mode preferences
    template.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION,
        this, keep ? HScreenConfigTemplate.REQUIRED
            : HScreenConfigTemplate.REQUIRED_NOT);
    template.setPreference(HVideoConfigTemplateS3D.S3D, getS3D(),
        HScreenConfigTemplate.REQUIRED);
    return template;
  }

  int getResolution() {
    return res;
  }

  int getDisplayAspectRatio() {
    return dar;
  }

  boolean supportsKeepResolution() {
    return keep;
  }

  public S3DProperty getS3D() {
    return s3d;
  }

  public String toString() {
    return new StringBuffer(super.toString()).append(", Resolution = ").append(
        getPixelResolution()).append(", PixelAspectRatio = ").append(
        getPixelAspectRatio()).append(", ScreenArea = ").append(getScreenArea())
        .append(", KeepResolution = ").append(keep)
        .append(", s3d = ").append(getS3D()).toString();
  }
}
