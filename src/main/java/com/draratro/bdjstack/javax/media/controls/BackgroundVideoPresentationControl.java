/*
 * Scales and positions the primary video for a player. Before playback starts, a request is
 * snapped to a fixed preset grid, and it is stored in PlaybackControlEngine only if it already
 * matched that grid. Once playback has started, a request must equal what getClosestMatch builds
 * from VideoSystem's capabilities before it is applied to the primary video device.
 * getVideoTransformation returns the preset, or otherwise reads position and scale back from the
 * device. When secondary streams are supported, requests are refused while a PiP playlist plays,
 * and each applied scale updates whether PiP may play.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

public class BackgroundVideoPresentationControl extends VideoPresentationControl
    implements org.dvb.media.BackgroundVideoPresentationControl, AbstractControl {
    private AbstractPlayer player;

    public BackgroundVideoPresentationControl(AbstractPlayer player) {
	this.player = player;
    }

    public boolean setVideoTransformation(VideoTransformation transformation) {
	if (transformation == null) {
	    return false;
	}

	// check whether display can be set by priority
	ResourceManager rmgr = ResourceManager.getInstance();
	Object owner = rmgr.getClient(Resource.AV_DECODER);
	if (owner != null && owner != player) {
	    return false;
	}

	PlaybackControlEngine pbce = PlaybackControlEngine.getInstance();
	// Locking the engine keeps the started check and the preset write together, so playback cannot
	// start between them.
	synchronized (pbce) {
	    if (!pbce.isStarted()) {
		// preset the video size
		VideoTransformation transform =
		    getClosestMatchForPreset(transformation);
		// The preset is stored only when the request already has the snapped values, including a
		// null clip region; otherwise nothing is stored and false is returned.
		if (transform.equals(transformation)) {
		    pbce.presetVideoSize(transform);
		    return true;
		} else {
		    return false;
		}
	    }
	}

	if (player == null) {
	    return false;
	}

	// An identity check works here because getClosestMatch returns the same object only when clip,
	// scale and position all matched; any adjustment produces a new object.
	if (getClosestMatch(transformation) != transformation) {
	    return false;
	}

	if (SysProfile.supportsSecondaryStream() && 
	    PlaybackControlEngine.getInstance().isPipPlayListPlaying()) {
	    // PiP playlist is playing
	    return false;
	}

	return setVideoTransformInternal(transformation);
    }

    boolean setVideoTransformInternal(VideoTransformation transformation) {
	float[] factors = transformation.getScalingFactors();
	VideoSystem vsm = (VideoSystem)VideoSystem.getInstance();
	boolean rtn = vsm.getPrimaryVideo().transform(transformation.getClipRegion(),
						      factors[0], factors[1], transformation.getVideoPosition());
	if (rtn) {
	    _transformation = transformation; // remember it
	    vsm.deviceConfigurationChanged();

	    if (SysProfile.supportsSecondaryStream()) {
		// PiP only playable at full scale
		if (factors[0] == 1.0f && factors[1] == 1.0f) {
		    PlaybackControlEngine.getInstance().setPipPlayableByScale(true);
		} else {
		    PlaybackControlEngine.getInstance().setPipPlayableByScale(false);
		}
	    }
	}
	return rtn;
    }

    public VideoTransformation getVideoTransformation() {
	VideoSystem vsm = (VideoSystem)VideoSystem.getInstance();
	Dimension dimension = vsm.getPixelResolution();
	PlaybackControlEngine pbce = PlaybackControlEngine.getInstance();
	synchronized (pbce) {
	    if (!pbce.isStarted()) {
		// A stored preset is returned only while the engine is not started; without one, or once
		// started, the values come from the device.
		VideoTransformation transform = pbce.getPresetVideoTrans
		    (dimension.width, dimension.height);
		if (transform != null) {
		    return transform;
		}
	    }
	}
	
	Point point = vsm.getPrimaryVideo().getPosition();
	float [] scale = vsm.getPrimaryVideo().getScalingFactors();
	VideoTransformation transform = new VideoTransformation();
	// clip region
	if (_transformation != null) {
	    transform.setClipRegion(_transformation.getClipRegion());
	}

	// position
	if (point != null && dimension != null) {
	    // The device position is in pixels and is turned into a 0 to 1 fraction of the resolution;
	    // for example x = 960 on a width of 1920 gives 0.5.
	    transform.setVideoPosition(new HScreenPoint
				       ((float)point.x / (float)dimension.width, 
					(float)point.y / (float)dimension.height));
	}
	
	// scale
	if (scale != null) {
	    transform.setScalingFactors(scale[0], scale[1]);
	}
	
	return transform;
    }

    /**
     * Gives the index of the factor nearest to value, assuming ascending order. It walks down from
     * the top and stops at the first j where value is at least the midpoint of factors[j-1] and
     * factors[j], otherwise ending at 0. With {0.25, 0.5, 1.0}, 0.7 is below 0.75 but not below
     * 0.375, so it gives 1. A value of exactly 0.75 gives 2, so ties round up. Null or empty input
     * gives -1, and one element gives 0.
     */
    private int getClosestScale(float value, float[] factors) {
	if (factors == null || factors.length == 0) {
	    return -1;
	} else  if (factors.length == 1) {
	    return 0;
	}

	int index = factors.length - 1;
	for (int j = factors.length - 1; (j>0)&&(index>0); j--) {
	    if (value >= (factors[j] + factors[j-1]) / 2) {
		index = j; break;
	    }

	    index = j - 1;
	}

	return index;
    }


    /**
     * Clamps a normalized value to the range positions[0]/dimension to positions[1]/dimension;
     * with {0, 1920} and 1920 that range is 0 to 1, so 1.2 becomes 1.0.
     */
    private float getValidNormalizedPosition(float value, float[] displayedPositions, int dimension) {
	float minPosition = displayedPositions[0] / dimension;
	float maxPosition = displayedPositions[1] / dimension;

	if (value > maxPosition) {
	    return maxPosition;
	} else if (value < minPosition) {
	    return minPosition;
	}
	return value;
    }

    private VideoTransformation getClosestMatchForPreset
	(VideoTransformation transform) {
	float [] factors = transform.getScalingFactors();
	HScreenPoint point = transform.getVideoPosition();
	final float scalingFactors_Legacy[] = {0.25f, 0.5f, 1.0f};
	final float scalingFactors_FlexScreen[] = {0.25f, 0.5f, 1.0f, 1.875f, 2.25f};
	float scalingFactors[];
	// The longer scale list, with factors above 1.0, is used only when the profile supports
	// full-screen SD.
	if (SysProfile.supportsFullScreenSD()) {
	    scalingFactors = scalingFactors_FlexScreen;
	} else {
	    scalingFactors = scalingFactors_Legacy;
	}
	final float DisplayedPositions_Hor[] = {0.0f, 1920.0f};
	final float DisplayedPositions_Ver[] = {0.0f, 1080.0f};

	// scale
	int index = getClosestScale(factors[0], scalingFactors);
	float scale = index != -1? scalingFactors[index] : 1.0f;
	// position
	float x = scale > 1.0f ? (point.x<120.0f/1920 ? 0.0f : 240.0f/1920) :
	    getValidNormalizedPosition(point.x, DisplayedPositions_Hor, 1920 /*pixel width*/);
	float y = scale > 1.0f ? 0.0f : 
	    getValidNormalizedPosition(point.y, DisplayedPositions_Ver, 1080 /*pixel height*/);

	// Presets always use equal horizontal and vertical scales and no clip region.
	return new VideoTransformation(null, scale, scale, new HScreenPoint(x, y));
    }

    public VideoTransformation getClosestMatch(VideoTransformation transform) {
	if (transform == null) {
	    return null;
	}

	if (!PlaybackControlEngine.getInstance().isStarted()) {
	    return getClosestMatchForPreset(transform);
	}

	VideoSystem vsm = (VideoSystem)VideoSystem.getInstance();

	boolean match = true;

	// clip region
	Rectangle cliparea = transform.getClipRegion();
	// The clip region is copied when the device can clip and dropped when it cannot. An
	// unsupported clip therefore never equals null and counts as a mismatch.
	if (vsm.supportsClipping()) {
	    if (cliparea != null) {
		cliparea = new Rectangle(cliparea);
	    }
	} else {
	    cliparea = null;
	}

	if (transform.getClipRegion() != null && !transform.getClipRegion().equals(cliparea)) {
	    match = false;
	}

	// scale
	float [] factors = transform.getScalingFactors();
	float [] hscales = vsm.getHorScalingFactors();
	float [] vscales = vsm.getVerScalingFactors();

	int horIndex = getClosestScale(factors[0], hscales);
	int verIndex = getClosestScale(factors[1], vscales);

	// vertical scale follows the horizontal one
	if (horIndex != verIndex) {
	    // The vertical scale is tied to the horizontal index. For example, if 1.0 horizontal maps
	    // to index 2 and 0.5 vertical maps to index 1, both use index 2.
	    verIndex = horIndex;
	}
	
	float hor = horIndex != -1? hscales[horIndex] : 1.0f;
	float ver = verIndex != -1? vscales[verIndex] : 1.0f;

	if (hor != factors[0] || ver != factors[1]) {
	    match = false;
	}

	// position
	HScreenPoint p = transform.getVideoPosition();

	Dimension dimension = vsm.getPixelResolution();

	// Allowed position ranges depend on the scale just chosen, so the position is clamped only
	// after scaling is settled.
	float x = getValidNormalizedPosition(p.x, vsm.getHorDisplayPositions(hor), dimension.width);
	float y = getValidNormalizedPosition(p.y, vsm.getVerDisplayPositions(ver), dimension.height);

	if (x != p.x || y != p.y) {
	    match = false;
	}

	if (match) {
	    return transform;
	} else {
	    // Any mismatch returns a new object holding the adjusted values, which
	    // setVideoTransformation treats as a refusal.
	    return new VideoTransformation(cliparea, hor, ver, new HScreenPoint(x, y));
	}
    }

    public void reset(){}
    public void dispose(){
	player = null;
    }
}
