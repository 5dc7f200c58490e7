/*
 * Holds the S3D modes of the video, graphics and background planes as final fields. They are given
 * either directly or as display modes 0, 1 and 2, which map to TWOD_OUTPUT, ONE_PLANE and
 * TWO_PLANES.
 */
package com.draratro.bdjstack.org.havi.ui;

import org.midebex.s3d.ui.S3DProperty;

public class S3DProperties {
  public final S3DProperty video;
  public final S3DProperty graphics;
  public final S3DProperty background;

  public final static int DISP_MODE_TWOD_OUTPUT = 0;
  public final static int DISP_MODE_ONE_PLANE = 1;
  public final static int DISP_MODE_TWO_PLANES = 2;

  public S3DProperties(S3DProperty video,
                       S3DProperty graphics,
                       S3DProperty background) {
    this.video = video;
    this.graphics = graphics;
    this.background = background;
  }

  public S3DProperties(int video, int graphics, int background) {
    this.video = intToS3D(video);
    this.graphics = intToS3D(graphics);
    this.background = intToS3D(background);
  }

  /**
   * Any other integer, such as 3 or -1, maps to null, so that field stays null and prints as null
   * in toString.
   */
  private static S3DProperty intToS3D(int value) {
    switch (value) {
      case DISP_MODE_TWOD_OUTPUT:
        return S3DProperty.TWOD_OUTPUT;
      case DISP_MODE_ONE_PLANE:
        return S3DProperty.ONE_PLANE;
      case DISP_MODE_TWO_PLANES:
        return S3DProperty.TWO_PLANES;
      default:
        return null;
    }
  }

  public String toString() {
    return "S3D[v=" + this.video + ",g=" + this.graphics + ",b=" + this.background
        + "]";
  }
}
