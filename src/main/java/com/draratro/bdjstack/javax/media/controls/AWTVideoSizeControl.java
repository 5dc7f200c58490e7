/*
 * Snaps requested video sizes to ones the primary video decoder supports and applies them. Until
 * the PlaybackControlEngine reports started, checkSize uses checkSizeForPreset, which fits sizes
 * to a table of standard resolutions and scale factors, and setSize stores the result as a preset.
 * After start, checkSize snaps the request to the video system's scaling factors and
 * display-position ranges, and setSizeInternal applies it to the decoder. setSize and getSize
 * share the engine's lock for the started check, so a preset is not read or written while playback
 * starts.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;

public class AWTVideoSizeControl implements javax.tv.media.AWTVideoSizeControl, AbstractControl {

    /**
     * The player is compared with the AV decoder's client in setSize; a size change is accepted
     * only for that player, or when the decoder has no client.
     */
    private AbstractPlayer player;
    
    public AWTVideoSizeControl(AbstractPlayer player) {
        this.player = player;
    }

    /**
     * @see javax.tv.media.AWTVideoSizeControl#getSize()
     */
    public AWTVideoSize getSize() {
        VideoSystem vs = (VideoSystem)VideoSystem.getInstance();
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        // While playback has not started, a stored preset for the current pixel resolution is
        // returned without waiting for the decoder.
        synchronized (pce) {
            if (pce.isStarted() == false) {
                Dimension dim = vs.getPixelResolution();
                AWTVideoSize presetSize = pce.getPresetAWTVideoSize(dim.width, dim.height); 

                if (presetSize != null) return presetSize;
            }
        }
        // Waits for presentation so the decoder's clip region, position and size read below are
        // current.
        pce.waitMediaPresentation();        

        VideoDecoder primary = vs.getPrimaryVideo();
        Rectangle source = primary.getClipRegion();
        Point pos = primary.getPosition();
        Dimension videoSize = primary.getVideoSize();
        Rectangle dest = new Rectangle(pos.x, pos.y, videoSize.width, videoSize.height);

        // Returns null when the decoder reports no clip region.
        return ((source != null) && (dest != null)) ? new AWTVideoSize(source, dest) : null;
    }

    /**
     * @see javax.tv.media.AWTVideoSizeControl#getDefaultSize()
     */
    public AWTVideoSize getDefaultSize() {
        VideoSystem vs = (VideoSystem)VideoSystem.getInstance();
        Dimension dim = vs.getPixelResolution();
        Rectangle src = new Rectangle(dim);

        return new AWTVideoSize(src, src);
    }
    
    public java.awt.Dimension getSourceVideoSize() {
        VideoSystem vs = (VideoSystem)VideoSystem.getInstance();

        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        pce.waitMediaPresentation();        

        VideoDecoder primary = vs.getPrimaryVideo();

        // Waits for media presentation first, then reports the decoder's input size rather than
        // its scaled output size.
        return primary.getInputVideoSize();
    }

    /**
     * @see javax.tv.media.AWTVideoSizeControl#setSize(javax.tv.media.AWTVideoSize)
     */
    public boolean setSize(AWTVideoSize size) {
    	// check the player whether its media is the current video
        Object target = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
        if (target != null) {
        	// A request is rejected when the AV decoder belongs to another client.
        	if (target != player) return false;
        }

        if (size == null) return false;

        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        synchronized (pce) {
	        if (pce.isStarted() == false) {
	        	AWTVideoSize presetSize = checkSizeForPreset(size);
	        	// Before start, a request is accepted only when preset snapping returns exactly
	        	// the requested size; otherwise nothing is stored and false is returned.
	        	if (presetSize.equals(size)) {
	        		pce.presetVideoSize(presetSize);
	        		return true;
	        	} 
	        	return false;
	        }
        }
        AWTVideoSize checkedSize = checkSize(size);
        // After start, the request succeeds only if snapping kept both requested heights. Widths
        // and positions may still be adjusted. It is also refused while a PiP playlist plays on a
        // profile with secondary streams.
        if ((checkedSize != null) && (checkedSize.getSource().height == size.getSource().height)
                && (checkedSize.getDestination().height == size.getDestination().height)) {
            if (SysProfile.supportsSecondaryStream() && PlaybackControlEngine.getInstance().isPipPlayListPlaying()) {
                return false;
            }
            return setSizeInternal(checkedSize);
        }
        return false;
    }

    boolean setSizeInternal(AWTVideoSize size) {
        VideoSystem vs = (VideoSystem)VideoSystem.getInstance();
        
        VideoDecoder vdec = vs.getPrimaryVideo();
        
        // On a successful transform, PiP is marked playable only for an unscaled mapping, where
        // source equals destination, and listeners of the video device are told the configuration
        // changed.
        boolean ret = vdec.transform(size.getSource(), size.getDestination());
        if (ret) {
            if (SysProfile.supportsSecondaryStream()) {
        		if (size.getSource().equals(size.getDestination())) {
        			PlaybackControlEngine.getInstance().setPipPlayableByScale(true);
        		} else {
        			PlaybackControlEngine.getInstance().setPipPlayableByScale(false);
        		}
            }
            vs.deviceConfigurationChanged();
        }
        return ret;
    }

    
    /**
     * Picks the index of the factor nearest to cur, assuming factors rise in order, by walking
     * down and comparing against each midpoint. With {0.25, 0.5, 1.0} and cur 0.7, the midpoint
     * 0.75 is missed and 0.375 is met, so 1 is returned. Null or empty input gives -1.
     */
    private int getClosestScale(float cur, float[] factors) {
        if ((factors == null) || (factors.length == 0)) return -1;

        if (factors.length == 1) return 0;

        int index = factors.length - 1;
        for (int i = factors.length - 1; i > 0; i--) {
            float midpoint = (factors[i] + factors[i - 1]) / 2.0f;
            if (cur >= midpoint) { index = i; break; }
            index = i - 1;
        }

        return index;
    }

    /**
     * Clamps x into the range given by positions[0] and positions[1]; with {0, 100}, 150 becomes
     * 100 and -5 becomes 0.
     */
    private int getValidPosition(int x, float[] positions) {
        int min = (int)positions[0];
        int max = (int)positions[1];

        return (x > max) ? max : (x < min) ? min : x;
    }

    /**
     * Example: source 720x480 with destination 360x240 matches the 720x480 entry, which is not
     * full-screen SD. The width ratio 0.5 picks the factor 0.5, giving 360x240.
     */
    private AWTVideoSize checkSizeForPreset(AWTVideoSize size) {
        Rectangle src = size.getSource();
        Rectangle dst = size.getDestination();
        final float[] scalingFactors;
        
        if (SysProfile.supportsFullScreenSD()) {
        	scalingFactors = new float[] {
        		0.25f, 0.5f, 1.0f, 1.875f, 2.25f
        	};
        } else {
        	scalingFactors = new float[] {
        		0.25f, 0.5f, 1.0f
        	};
        }
        final Rectangle[] standardSize = {
        	new Rectangle(0, 0, 640,  480),
        	new Rectangle(0, 0, 720,  480),
        	new Rectangle(0, 0, 720,  576),
        	new Rectangle(0, 0, 768,  576),
        	new Rectangle(0, 0, 852,  480),
        	new Rectangle(0, 0, 1024, 576),
        	new Rectangle(0, 0, 1280, 720),
        	new Rectangle(0, 0, 1920, 1080)
        };
        final boolean[] isFullScreenSD = { true, false, false, true, true, true, false, false };
        
        Rectangle maxSize = new Rectangle(0, 0, 1920, 1080);
        Rectangle resizedSize = new Rectangle(dst);
        boolean fullScreenSD = false;

        // Takes the first standard size that contains the source; a source larger than all of them
        // keeps 1920x1080 and is not treated as full-screen SD.
        for (int m=0; m<standardSize.length; m++) {
            if ((src.width <= standardSize[m].width) && (src.height <= standardSize[m].height)) {
                maxSize = standardSize[m];
                fullScreenSD = isFullScreenSD[m];
                break;
            }
        }

        int selected = getClosestScale((float)resizedSize.width / (float)maxSize.width, scalingFactors);
        float scaleFactor = (selected != -1) ? scalingFactors[selected] : 1.0f;

        // Only full-screen-SD sizes may scale up. Both 640x480 at 2.25 and 768x576 at 1.875 give
        // 1440x1080, so each height is moved to the factor that reaches that size.
        if ((!fullScreenSD) && (scaleFactor > 1.0f)) {
        	scaleFactor = 1.0f;
        
        } else if ((fullScreenSD) && (maxSize.height == 576) && (scaleFactor == 2.25f)) {
        	scaleFactor = 1.875f;
        } else if ((fullScreenSD) && (maxSize.height == 480) && (scaleFactor == 1.875f)) {
        	scaleFactor = 2.25f;
        }

        // 852 times 0.25 and 2.25 give 213 and 1917, so these two cases are set to 212x120 and
        // 1920x1080 directly.
        if ((maxSize.width == 852) && (scaleFactor == 0.25f)) {
            resizedSize.setSize(212, 120);

        } else if ((maxSize.width == 852) && (scaleFactor == 2.25f)) {
        	resizedSize.setSize(1920, 1080);
        } else {
        	resizedSize.setSize((int)(scaleFactor * maxSize.width), (int)(scaleFactor * maxSize.height));
        }

        // Full-screen-SD results are placed within 1920x1080; all other results are placed within
        // their own standard size.
        int maxW = fullScreenSD ? 1920 : maxSize.width;
        int maxH = fullScreenSD ? 1080 : maxSize.height;

        if ((!((VideoSystem)(VideoSystem.getInstance())).getKeepResolutionMode()) || 
        	    (resizedSize.x > 1920) || 
        	    (resizedSize.y > 1080)) {
            // convert resized rectangle
            if ((resizedSize.width == 1440) && (resizedSize.height == 1080)) {
            	// 1440x1080 is centred horizontally, since (1920 - 1440) / 2 = 240.
            	resizedSize.setLocation(new Point(240, 0));
            }
            else if ((resizedSize.x < (maxW - resizedSize.width + 1)) && (resizedSize.y < (maxH - resizedSize.height + 1))) {
                // ok
            } else {
            	// When either edge would overflow, both coordinates move so the rectangle ends at
            	// the bottom-right corner of the bound.
            	resizedSize.setLocation(new Point(maxW - resizedSize.width, maxH - resizedSize.height));
            }
        }
        
        // The result's source is the matched standard size, not the source that was requested.
        return new AWTVideoSize(maxSize, resizedSize);
    }
    
    /**
     * @see javax.tv.media.AWTVideoSizeControl#checkSize(javax.tv.media.AWTVideoSize)
     */
	public AWTVideoSize checkSize(AWTVideoSize size) {
        if (size == null) return null;

        if (PlaybackControlEngine.getInstance().isStarted() == false) {
        	return checkSizeForPreset(size);
        }

        VideoSystem vs = (VideoSystem)VideoSystem.getInstance();
        
        Rectangle src = new Rectangle(size.getSource());
        Rectangle dest = new Rectangle(size.getDestination());

        Dimension pRes = vs.getPixelResolution();
        Rectangle maximumSize = new Rectangle(pRes);

        // A source width or height that is zero or less, or at least the pixel resolution, is
        // replaced by the full resolution.
        if ((0 >= src.width) || (maximumSize.width <= src.width)) {
        	src.width = maximumSize.width;
        }
        if ((0 >= src.height) || (maximumSize.height <= src.height)) {
        	src.height = maximumSize.height;
        }
        
		float[] horScalingFactors = vs.getHorScalingFactors();
        float[] verScalingFactors = vs.getVerScalingFactors();

        int horScalingIndex = getClosestScale((float)dest.width / (float)src.width, horScalingFactors);
        int verScalingIndex = getClosestScale((float)dest.height / (float)src.height, verScalingFactors);
        // The vertical index is forced to the horizontal one, so both axes use the same position
        // in their factor tables.
        if (verScalingIndex != horScalingIndex) {
            verScalingIndex = horScalingIndex;
        }
        
        float horScalingFactor = (horScalingIndex != -1) ? horScalingFactors[horScalingIndex] : 1.0f;
        float verScalingFactor = (verScalingIndex != -1) ? verScalingFactors[verScalingIndex] : 1.0f;

        // The destination size is derived from the source size times the chosen factors; the
        // requested width and height only choose the factor.
        dest.setSize((int)(horScalingFactor * src.width), 
                     (int)(verScalingFactor * src.height));
        

        int srcX = getValidPosition(src.x, vs.getHorDisplayPositions(horScalingFactor));
        int srcY = getValidPosition(src.y, vs.getVerDisplayPositions(verScalingFactor));
        src.setLocation(new Point(srcX, srcY));

        int destX = getValidPosition(dest.x, vs.getHorDisplayPositions(horScalingFactor));
        // The destination is kept from starting before the scaled source offset; for source x 100
        // at factor 0.5, destX is at least 50.
        if ((destX - src.x * horScalingFactor) < 0.0f) {
        	destX = (int)(src.x * horScalingFactor);
        }
        int destY = getValidPosition(dest.y, vs.getVerDisplayPositions(verScalingFactor));
        if ((destY - src.y * verScalingFactor) < 0.0f) {
        	destY = (int)(src.y * verScalingFactor);
        }
        dest.setLocation(new Point(destX, destY));
        
        return new AWTVideoSize(src, dest);
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractControl#getControlComponent()
     */
    public Component getControlComponent() {
        return null;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractControl#reset()
     */
    public void reset() {
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractControl#dispose()
     */
    public void dispose() {
        player = null;
    }
}
