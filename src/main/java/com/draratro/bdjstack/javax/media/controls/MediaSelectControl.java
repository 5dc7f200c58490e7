package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.ArrayList;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectSucceededEvent;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;

/**
 * Selects the streams named by the component tags of a bd locator ("A1:n" primary audio, "A2:n"
 * secondary audio, "V2:n" secondary video, "P:n" subtitles) and reports the selection to
 * MediaSelectListeners. Other tags (the primary video) are skipped.
 */
public class MediaSelectControl implements javax.tv.media.MediaSelectControl, AbstractControl {
    private AbstractPlayer player;
    private ListenerManager lm;

    /**
     * The ListenerManager of every instance that has listeners; postEvent walks this list.
     */
    private static ArrayList lmlist = new ArrayList();

    private static class MediaSelectAction implements Action {
	private final MediaSelectSucceededEvent event;
	MediaSelectAction(MediaSelectSucceededEvent evt) {
	    event = evt;
	}
	public void doIt(Object o) {
	    ((MediaSelectListener) o).selectionComplete(event);
	}
    }

    public MediaSelectControl(AbstractPlayer player) {
	this.player = player;
    }

    /**
     * Reads any locator as a bd locator.
     */
    public BDLocator createLocator(Locator locator) throws InvalidLocatorException {
	// A BDLocator is returned as it is. Any other locator is parsed from its string, and a parse
	// failure becomes the javax.tv exception.
	if (locator instanceof BDLocator) {
	    return (BDLocator) locator;
	}
	try {
	    return new BDLocator(locator.toString());
	} catch (org.davic.net.InvalidLocatorException e) {
	    throw new InvalidLocatorException(locator);
	}
    }

    /**
     * Selects the streams of the locator's component tags in the playlist being presented.
     * Without the event extension the success is reported here; with it, the engine reports the
     * stream changes itself.
     */
    public void selectComponents(BDLocator locator, Locator[] components)
	throws InvalidServiceComponentException, InsufficientResourcesException {

	// The call fails only when another client holds the AV decoder. It goes ahead when no one
	// holds it.
	Object mgr = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
	if (mgr != null && mgr != player) {
	    throw new InsufficientResourcesException();
	}

	PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
	// The components must belong to the playlist being presented.
	if (locator.getPlayListId() != -1 && pce.isStarted()
	    && locator.getPlayListId() != pce.getCurrentPlayListId()) {
	    throw new InvalidServiceComponentException(locator);
	}

	String[] tags = locator.getComponentTags();
	try {
	    for (int i = 0; i < tags.length; i++) {
		if (tags[i].startsWith("A1:")) {
		    pce.selectPrimaryAudioStream(Integer.parseInt(tags[i].substring(3)));
		} else if (tags[i].startsWith("A2:") && SysProfile.supportsSecondaryStream()) {
		    pce.selectSecondaryAudioStream(Integer.parseInt(tags[i].substring(3)));
		} else if (tags[i].startsWith("V2:") && SysProfile.supportsSecondaryStream()) {
		    pce.selectSecondaryVideoStream(Integer.parseInt(tags[i].substring(3)));
		} else if (tags[i].startsWith("P:")) {
		    pce.selectSubtitleStream(Integer.parseInt(tags[i].substring(2)));
		}
	    }
	} catch (StreamNotAvailableException e) {
	    throw new InvalidServiceComponentException(locator);
	}

	if (!SysProfile.supportsEventExtension()) {
	    // postEvent is static, so every control's listeners hear of this selection, not only this
	    // control's.
	    postEvent(new MediaSelectSucceededEvent(player, components));
	}
    }

    /**
     * The components being presented, one locator per component tag.
     */
    public Locator[] getCurrentSelection() {
	return PlaybackControlEngine.getInstance().getCurrentComponents();
    }

    public void addMediaSelectListener(MediaSelectListener listener) {
	synchronized (this) {
	    if (lm == null) {
		// Locks are always taken in this order: the control, then the class. dropListeners keeps
		// the same order.
		synchronized (MediaSelectControl.class) {
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	    lm.addListener(listener);
	}
    }

    public void removeMediaSelectListener(MediaSelectListener listener) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(listener);
		if (lm.size() == 0) {
		    // When the last listener goes, the manager is dropped from lmlist as well.
		    dropListeners();
		}
	    }
	}
    }

    /**
     * Called with this control locked.
     */
    private void dropListeners() {
	synchronized (MediaSelectControl.class) {
	    // Disposed and removed under the class lock, so postEvent never calls a disposed manager.
	    lm.dispose();
	    lmlist.remove(lm);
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
	// Drops all listeners before the player is released.
	reset();
	player = null;
    }

    /**
     * Sends the event to the listeners of every media select control.
     */
    public static synchronized void postEvent(MediaSelectSucceededEvent event) {
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager lm = (ListenerManager) lmlist.get(i);
	    lm.call(new MediaSelectAction(event));
	}
    }
}
