/*
 * Maps the stream-selection hooks of StreamSelectionControl onto the subtitle calls of the
 * PlaybackControlEngine singleton. Getters read the engine directly. Setters act only when
 * isSelectable allows. Each instance creates a ListenerManager lazily when its first listener
 * arrives, and registers it in the static lmlist. The static postEvent walks that list, so one
 * engine event reaches the listeners of every control. Listener bookkeeping takes the instance
 * lock first and then the class lock; postEvent holds only the class lock.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.util.ArrayList;
import java.util.EventObject;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.ti.CodingType;
import org.davic.media.LanguageNotAvailableException;
import org.dvb.media.SubtitleListener;

/**
 * Selects the subtitle stream, turns subtitles on and off and relays the subtitle events of
 * PlaybackControlEngine to SubtitleListeners.
 */
public class SubtitlingControl extends StreamSelectionControl implements org.bluray.media.SubtitlingControl {
    /**
     * Null until the first listener is added, and null again once the last one is removed or reset
     * runs. While it is non-null, it is also an entry of lmlist.
     */
    private ListenerManager lm;

    /**
     * The ListenerManager of every instance that has listeners; postEvent walks this list.
     */
    private static ArrayList lmlist = new ArrayList();

    /**
     * Carries one event so that ListenerManager can hand it to each registered listener. The cast
     * in doIt expects every listener to be a SubtitleListener.
     */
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
	super(player);
    }

    int[] listEngineStreams() {
	return PlaybackControlEngine.getInstance().listAvailableSubtitleStreams();
    }

    int getEngineStream() {
	return PlaybackControlEngine.getInstance().getCurrentSubtitleStream();
    }

    void selectEngineStream(int num) throws StreamNotAvailableException {
	PlaybackControlEngine.getInstance().selectSubtitleStream(num);
    }

    String[] listEngineLanguages() {
	return PlaybackControlEngine.getInstance().listAvailableSubtitleLangs();
    }

    String getEngineLanguage() {
	return PlaybackControlEngine.getInstance().getCurrentSubtitleLang();
    }

    void selectEngineLanguage(String lang) throws LanguageNotAvailableException {
	PlaybackControlEngine.getInstance().selectSubtitleLang(lang);
    }

    String selectEngineDefaultLanguage() {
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
	// The state is read before the decoder check. The result therefore reports the engine's state
	// even when another player holds the decoder and nothing is changed.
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

    public void addSubtitleListener(SubtitleListener listener) {
	synchronized (this) {
	    if (lm == null) {
		// lmlist is only changed under the class lock, the same lock that postEvent holds while it
		// iterates.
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
		// An emptied manager is disposed and taken out of lmlist, so postEvent stops visiting this
		// control until a listener is added again.
		if (lm.size() == 0) {
		    dropListeners();
		}
	    }
	}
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

    public void reset() {
	synchronized (this) {
	    // super.reset forgets the last stream selection. The listener drop then runs under the
	    // same instance lock that add and remove use.
	    super.reset();
	    if (lm != null) {
		dropListeners();
	    }
	}
    }

    /**
     * Sends a Subtitle*Event to the listeners of every control, whichever player they belong to.
     */
    public static synchronized void postEvent(Object event) {
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager lm = (ListenerManager) lmlist.get(i);
	    // A fresh SubtitleAction is made for each manager. The cast means an argument that is not
	    // an EventObject fails with ClassCastException.
	    lm.call(new SubtitleAction((EventObject) event));
	}
    }
}
