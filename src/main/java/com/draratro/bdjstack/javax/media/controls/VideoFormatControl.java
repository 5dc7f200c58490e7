package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.ArrayList;

import org.dvb.media.AspectRatioChangedEvent;
import org.dvb.media.VideoFormatEvent;
import org.dvb.media.VideoFormatListener;
import org.dvb.media.VideoTransformation;

/**
 * Player control for the format of the primary video. The engine reports the video format code
 * of a decoder through videoFormatChanged (1 480i, 2 576i, 3 480p, 4 1080i, 5 720p, 6 1080p,
 * 7 576p); listeners hear when the aspect ratio it implies changes.
 */
public class VideoFormatControl implements org.dvb.media.VideoFormatControl, AbstractControl {
    /** The decoder of the primary video. */
    private static final int PRIMARY_DECODER = 1;

    private ListenerManager lm;

    /** The format code of the primary video, -1 until the engine reports one. */
    private static int primaryFormat = -1;
    /** The controls that have listeners. */
    private static ArrayList controls = new ArrayList();

    private static class VideoFormatAction implements Action {
	private final VideoFormatEvent event;
	VideoFormatAction (VideoFormatEvent evt) {
	    event = evt;
	}
	public void doIt (Object o) {
	    ((VideoFormatListener) o).receiveVideoFormatEvent(event);
	}
    }

    public VideoFormatControl() {
    }

    /**
     * High definition formats are 16:9; a standard definition format does not tell.
     */
    private static int aspectRatioOf(int videoFormat) {
	switch (videoFormat) {
	// Codes 1, 2, 3 and 7, and -1 before any report, all map to ASPECT_RATIO_UNKNOWN.
	case 4: case 5: case 6:
	    return ASPECT_RATIO_16_9;
	default:
	    return ASPECT_RATIO_UNKNOWN;
	}
    }

    public int getAspectRatio() {
	// videoFormatChanged writes primaryFormat under the class lock, so the field is read under the
	// same lock.
	synchronized (VideoFormatControl.class) {
	    return aspectRatioOf(primaryFormat);
	}
    }

    public int getActiveFormatDefinition() {
	return ((VideoSystem) VideoSystem.getInstance()).getAFD();
    }

    /**
     * Without decoder format conversion the video is shown as decoded.
     */
    public int getDecoderFormatConversion() {
	// On a DFC platform, the conversion in use is not reported.
	return isPlatform() ? DFC_PROCESSING_UNKNOWN : DFC_PROCESSING_NONE;
    }

    public VideoTransformation getVideoTransformation(int dfc) {
	if (dfc == DFC_PROCESSING_NONE) {
	    return new VideoTransformation();
	}
	// Only DFC_PROCESSING_NONE has a transformation; every other value gives null.
	return null;
    }

    public int getDisplayAspectRatio() {
	switch (VideoSystem.getInstance().getDAR()) {
	case ASPECT_RATIO_4_3:
	    return DISPLAY_ASPECT_RATIO_4_3;
	case ASPECT_RATIO_16_9:
	    return DISPLAY_ASPECT_RATIO_16_9;
	default:
	    return DISPLAY_ASPECT_RATIO_UNKNOWN;
	}
    }

    public boolean isPlatform() {
	return ((VideoSystem) VideoSystem.getInstance()).isDFCPlatform();
    }

    public void addVideoFormatListener(VideoFormatListener l) {
	synchronized (this) {
	    if (lm == null) {
		synchronized (VideoFormatControl.class) {
		    lm = new ListenerManager(false, 18);
		    // The control itself is listed, not its manager, so videoFormatChanged can name it as
		    // the event source.
		    controls.add(this);
		}
	    }
	    lm.addListener(l);
	}
    }

    public void removeVideoFormatListener(VideoFormatListener l) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(l);
		if (lm.size() == 0) {
		    dropListeners();
		}
	    }
	}
    }

    private void dropListeners() {
	synchronized (VideoFormatControl.class) {
	    lm.dispose();
	    controls.remove(this);
	    lm = null;
	}
    }

    public Component getControlComponent() {
	return null;
    }

    public void reset() {
	synchronized (this) {
	    if (lm != null) {
		dropListeners();
	    }
	}
    }

    public void dispose() {
	reset();
    }

    /**
     * Records the primary video's new format; a change of its aspect ratio goes to the listeners
     * of every control.
     */
    public static synchronized void videoFormatChanged(int decoder, int videoFormat) {
	// Formats of other decoders are neither stored nor reported.
	if (decoder != PRIMARY_DECODER) {
	    return;
	}
	// The old ratio is taken before the format is replaced. A change from 4 to 6 (both 16:9) posts
	// nothing, while a change from 6 to 1 posts ASPECT_RATIO_UNKNOWN.
	int oldRatio = aspectRatioOf(primaryFormat);
	primaryFormat = videoFormat;
	int newRatio = aspectRatioOf(videoFormat);
	if (oldRatio == newRatio) {
	    return;
	}
	for (int i = 0; i < controls.size(); i++) {
	    VideoFormatControl c = (VideoFormatControl) controls.get(i);
	    // c.lm is never null here, because dropListeners removes the control under the same class
	    // lock before clearing lm. Each listener receives an event whose source is its own
	    // control.
	    c.lm.call(new VideoFormatAction(new AspectRatioChangedEvent(c, newRatio)));
	}
    }
}
