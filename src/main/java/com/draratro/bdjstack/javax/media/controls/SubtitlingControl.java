package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.ti.CodingType;
import org.davic.media.LanguageNotAvailableException;
import org.dvb.media.SubtitleListener;

/**
 * Selects the subtitle stream, turns subtitles on and off and relays the subtitle events of
 * PlaybackControlEngine to SubtitleListeners. Like the audio controls it remembers the
 * application's last selection for the player.
 */
public class SubtitlingControl implements org.bluray.media.SubtitlingControl, AbstractControl {
    private AbstractPlayer player;
    private int streamNumber = -1;
    private String streamLanguage = null;
    private ListenerManager lm;

    /**
     * The ListenerManager of every instance that has listeners; postEvent walks this list.
     */
    private static ArrayList lmlist = new ArrayList();

    private static class SubtitleAction implements Action {
	private final EventObject event;
	SubtitleAction(EventObject evt) {
	    event = evt;
	}
	public void doIt(Object o) {
	    ((SubtitleListener) o).subtitleStatusChanged(event);
	}
    }

    public SubtitlingControl(AbstractPlayer player) {
	this.player = player;
    }

    public int[] listAvailableStreamNumbers() {
	return PlaybackControlEngine.getInstance().listAvailableSubtitleStreams();
    }

    public int getCurrentStreamNumber() {
	return PlaybackControlEngine.getInstance().getCurrentSubtitleStream();
    }

    public void selectStreamNumber(int num) throws StreamNotAvailableException {
	// Another player holds the AV decoder, so the request is dropped silently.
	if (!isSelectable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().selectSubtitleStream(num);
	synchronized (this) {
	    streamNumber = num;
	    streamLanguage = null;
	}
    }

    public String[] listAvailableLanguages() {
	return PlaybackControlEngine.getInstance().listAvailableSubtitleLangs();
    }

    public String getCurrentLanguage() {
	return PlaybackControlEngine.getInstance().getCurrentSubtitleLang();
    }

    public void selectLanguage(String lang) throws LanguageNotAvailableException {
	if (!isSelectable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().selectSubtitleLang(lang);
	synchronized (this) {
	    streamNumber = -1;
	    streamLanguage = lang;
	}
    }

    public String selectDefaultLanguage() {
	if (!isSelectable()) {
	    return getCurrentLanguage();
	}
	clearStreamNumber();
	return PlaybackControlEngine.getInstance().selectSubtitleDefaultLang();
    }

    public boolean isSubtitlingOn() {
	return PlaybackControlEngine.getInstance().isSubtitlingOn();
    }

    /**
     * @return whether subtitles were on before the call
     */
    public boolean setSubtitling(boolean on) {
	PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
	boolean old = pce.isSubtitlingOn();
	if (isSelectable()) {
	    pce.setSubtitling(on);
	}
	return old;
    }

    public CodingType getSubtitleType() {
	return PlaybackControlEngine.getInstance().getSubtitleCodingType();
    }

    public int getSubtitleStyle() {
	return PlaybackControlEngine.getInstance().getSubtitleStyle();
    }

    public void setSubtitleStyle(int style) throws SubtitleStyleNotAvailableException {
	if (!isSelectable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().setSubtitleStyle(style);
    }

    public boolean isPipSubtitleMode() {
	return PlaybackControlEngine.getInstance().isPipSubtitleMode();
    }

    public void setPipSubtitleMode(boolean mode) {
	if (!isSelectable()) {
	    return;
	}
	PlaybackControlEngine.getInstance().setPipSubtitleMode(mode);
    }

    /**
     * The stream number the application selected last, -1 if it selected none or a language.
     */
    public synchronized int getStreamNumber() {
	return streamNumber;
    }

    /**
     * The language the application selected last, null if it selected none or a stream number.
     */
    public synchronized String getStreamLanguage() {
	return streamLanguage;
    }

    public synchronized void clearStreamNumber() {
	streamNumber = -1;
	streamLanguage = null;
    }

    public void addSubtitleListener(SubtitleListener listener) {
	synchronized (this) {
	    if (lm == null) {
		synchronized (SubtitlingControl.class) {
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	    lm.addListener(listener);
	}
    }

    public void removeSubtitleListener(SubtitleListener listener) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(listener);
		if (lm.size() == 0) {
		    dropListeners();
		}
	    }
	}
    }

    private boolean isSelectable() {
	Object mgr = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
	return (mgr == null || mgr == player);
    }

    /**
     * Called with this control locked.
     */
    private void dropListeners() {
	synchronized (SubtitlingControl.class) {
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
	    clearStreamNumber();
	    if (lm != null) {
		dropListeners();
	    }
	}
    }

    public void dispose() {
	reset();
	player = null;
    }

    /**
     * Sends a Subtitle*Event to the listeners of every control, whichever player they belong to.
     */
    public static synchronized void postEvent(Object event) {
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager lm = (ListenerManager) lmlist.get(i);
	    lm.call(new SubtitleAction((EventObject) event));
	}
    }
}
