/*
 * Exposes the video output device as a lazily created singleton. Its capability queries mostly
 * return fixed constants, while native methods handle screen configuration, aspect ratio, plane
 * visibility and graphics plane offset. setScreenConfiguration converts a normalized video
 * rectangle into pixels for the requested configuration, and turns the three S3D properties into
 * integer codes, before making the native call. Scaling factors and display positions depend on
 * the native keep-resolution mode, so their results change after a configuration change.
 * Configuration change notifications are forwarded to the ConfigurationManager singleton.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.bdjstack.org.havi.ui.ConfigurationManager;
import com.draratro.bdjstack.org.havi.ui.DeviceControl;
import com.draratro.bdjstack.org.havi.ui.S3DProperties;

import java.awt.Dimension;

import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HScreenRectangle;

public class VideoSystem extends DeviceControl {
	/**
	 * The native init runs first. primaryVideo is a static field assigned here, so it stays null
	 * until getInstance has built the singleton.
	 */
	private VideoSystem() {
		init();
		primaryVideo = new VideoDecoder();
	}

	private native void init();

	/**
	 * Synchronized so that concurrent first calls create only one instance. The declared return
	 * type is DeviceControl, so callers must cast to reach VideoSystem-only methods such as
	 * getPrimaryVideo.
	 */
	public static synchronized DeviceControl getInstance() {
		if (instance == null)
			instance = new VideoSystem();

		return instance;
	}

	private native int getScreenAspectRatio();

	public int getDAR() {
		return getScreenAspectRatio();
	}

	public VideoDecoder getPrimaryVideo() {
		return primaryVideo;
	}

	public boolean isDFCPlatform() {
		return false;
	}

	public boolean supportsClipping() {
		return false;
	}

	public boolean isHorScalingFullyFlexible() {
		return false;
	}

	public boolean isVerScalingFullyFlexible() {
		return false;
	}

	/**
	 * The upscaling factors 1.875 and 2.25 are offered only when the profile supports full-screen
	 * SD and keep-resolution mode is on. Otherwise only quarter, half and full size are listed.
	 */
	public float[] getHorScalingFactors() {
		if (SysProfile.supportsFullScreenSD() && getKeepResolutionMode())
			return (new float[] { 0.25F, 0.5F, 1.0F, 1.875F, 2.25F });
		else
			return (new float[] { 0.25F, 0.5F, 1.0F });
	}

	public float[] getVerScalingFactors() {
		if (SysProfile.supportsFullScreenSD() && getKeepResolutionMode())
			return (new float[] { 0.25F, 0.5F, 1.0F, 1.875F, 2.25F });
		else
			return (new float[] { 0.25F, 0.5F, 1.0F });
	}

	public int getAFD() {
		return -1;
	}

	public byte getPositioningCapability() {
		return 1;
	}

	/**
	 * Returns {0, max}. Outside keep-resolution mode, max is the width left over after scaling:
	 * scaling 0.5 at width 1920 gives {0, 960}. In keep-resolution mode, max is the full width
	 * whatever the scaling.
	 */
	public float[] getHorDisplayPositions(float scaling) {
		float positions[] = new float[2];
		positions[0] = 0.0F;
		if (!getKeepResolutionMode())
			positions[1] = (1.0F - scaling) * getPixelResolution().width;
		else
			positions[1] = 1.0F * getPixelResolution().width;
		return positions;
	}

	/**
	 * Same rule as getHorDisplayPositions, applied to height: scaling 0.25 at height 1080 gives
	 * {0, 810} outside keep-resolution mode.
	 */
	public float[] getVerDisplayPositions(float scaling) {
		float positions[] = new float[2];
		positions[0] = 0.0F;
		if (!getKeepResolutionMode())
			positions[1] = (1.0F - scaling) * getPixelResolution().height;
		else
			positions[1] = 1.0F * getPixelResolution().height;
		return positions;
	}

	/**
	 * Any id not listed here, such as 3, falls back to 1920x1080, the same as id 1.
	 */
	private Dimension getPixelResolution(int configurationId) {
		switch (configurationId) {
		case 1:
			return new Dimension(1920, 1080);

		case 2:
			return new Dimension(1280, 720);

		case 5:
			return new Dimension(720, 480);

		case 4:
			return new Dimension(720, 576);

		default:
			return new Dimension(1920, 1080);
		}
	}

	/**
	 * Resolves the size of whatever configuration the native layer reports as current.
	 */
	public Dimension getPixelResolution() {
		return getPixelResolution(getScreenConfigurationId());
	}

	public native HScreenRectangle getVideoScreenRect();

	/**
	 * With keep-resolution and a rectangle, the normalized coordinates are scaled to the target
	 * resolution and truncated by the int casts: x 0.5 at width 1280 gives 640. The playback
	 * engine's video position is then reset. Otherwise the video covers the whole resolution.
	 * s3dProperties is dereferenced on every path, so it must not be null.
	 */
	public boolean setScreenConfiguration(int configurationId, int aspectRatio, boolean keepResolution, HScreenRectangle videoScreenRect, S3DProperties s3dProperties) {
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		Dimension res = getPixelResolution(configurationId);
		if (keepResolution && videoScreenRect != null) {
			x = (int) (videoScreenRect.x * res.width);
			y = (int) (videoScreenRect.y * res.height);
			w = (int) (videoScreenRect.width * res.width);
			h = (int) (videoScreenRect.height * res.height);
			PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
			pce.resetVideoPosition(x, y, res.width, res.height);
		} else {
			x = 0;
			y = 0;
			w = res.width;
			h = res.height;
		}
		return setScreenConfiguration(configurationId, aspectRatio, keepResolution, x, y, w, h, s3dToInt(s3dProperties.video), s3dToInt(s3dProperties.graphics), s3dToInt(s3dProperties.background));
	}

	/**
	 * Checks are made in order 2D, one plane, two planes, giving codes 0, 1 and 2; a property
	 * matching none of them yields -1.
	 */
	private int s3dToInt(S3DProperty s3dProperty) {
		if (ConfigurationManager.isTwod(s3dProperty))
			return 0;
		if (ConfigurationManager.isOnePlane(s3dProperty))
			return 1;
		if (ConfigurationManager.isTwoPlanes(s3dProperty))
			return 2;
		return -1;
	}

	private native boolean setScreenConfiguration(int configurationId, int aspectRatio, boolean keepResolution, int x, int y, int width, int height, int videoS3d,
			int graphicsS3d, int backgroundS3d);

	public native int getScreenConfigurationId();

	public native boolean getKeepResolutionMode();

	public native boolean setBackgroundDeviceColor(int red, int green, int blue);

	public Dimension getInputVideoSize() {
		return getPrimaryVideo().getInputVideoSize();
	}

	/**
	 * Screen type codes are 0 for graphics and 2 for background, as the constants below define.
	 */
	public void setGraphicsDeviceVisible(boolean visible) {
		setScreenDeviceVisible(SCREEN_TYPE_GRAPHICS, visible);
	}

	public void setBackgroundDeviceVisible(boolean visible) {
		setScreenDeviceVisible(SCREEN_TYPE_BACKGROUND, visible);
	}

	native boolean setScreenDeviceVisible(int screenType, boolean visible);

	public void deviceConfigurationChanged() {
		ConfigurationManager cm = ConfigurationManager.getInstance();
		cm.deviceConfigurationChanged();
	}

	public void setPipPlayable(boolean playable) {
		PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
		pce.setPipPlayableByKeep(playable);
	}

	public native int getGraphicsPlaneOffsetValue();

	public native void setGraphicsPlaneOffsetValue(int offset);

	/**
	 * Forwards the new format to VideoFormatControl with a fixed first argument of 1.
	 */
	public static void videoFormatChanged(int videoFormat) {
		VideoFormatControl.videoFormatChanged(1, videoFormat);
	}

	/**
	 * The aspect ratio argument is not used; this only triggers the ConfigurationManager
	 * notification, like the instance method above.
	 */
	public static void deviceConfigurationChanged(int screenAspectRatio) {
		ConfigurationManager cm = ConfigurationManager.getInstance();
		cm.deviceConfigurationChanged();
	}

	private static DeviceControl instance = null;
	private static VideoDecoder primaryVideo = null;
	private static final int SCREEN_TYPE_GRAPHICS = 0;
	private static final int SCREEN_TYPE_VIDEO = 1;
	private static final int SCREEN_TYPE_BACKGROUND = 2;
}
