/*
 * Plays Blu-ray playlists through the shared player lifecycle. The constructor registers a fixed
 * set of controls, and adds secondary-stream and stereo controls only when the system profile
 * supports them. Realize parses the source into a BDLocator, and prefetch reserves the AV decoder
 * and installs a playlist time base and a stop-time monitor. Start passes the playlist, item,
 * mark, pending media time and rate to the singleton PlaybackControlEngine, while stop, deallocate
 * and close undo those steps. A media time set before start is held in mediaTime and consumed by
 * the next start.
 */
package com.draratro.bdjstack.javax.media.content.bd;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.bdjstack.javax.media.controls.AWTVideoSizeControl;
import com.draratro.bdjstack.javax.media.controls.AlignedSubtitleControl;
import com.draratro.bdjstack.javax.media.controls.AngleControl;
import com.draratro.bdjstack.javax.media.controls.AsynchronousPiPControl;
import com.draratro.bdjstack.javax.media.controls.AudioMetadataControl;
import com.draratro.bdjstack.javax.media.controls.BackgroundVideoPresentationControl;
import com.draratro.bdjstack.javax.media.controls.DVBMediaSelectControl;
import com.draratro.bdjstack.javax.media.controls.GraphicsOffsetSequenceControl;
import com.draratro.bdjstack.javax.media.controls.MediaTimeEventControl;
import com.draratro.bdjstack.javax.media.controls.MediaTimePositionControl;
import com.draratro.bdjstack.javax.media.controls.OverallGainControl;
import com.draratro.bdjstack.javax.media.controls.PiPControl;
import com.draratro.bdjstack.javax.media.controls.PlayListChangeControl;
import com.draratro.bdjstack.javax.media.controls.PlayListTimeBase;
import com.draratro.bdjstack.javax.media.controls.PlaybackControl;
import com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine;
import com.draratro.bdjstack.javax.media.controls.PrimaryAudioControl;
import com.draratro.bdjstack.javax.media.controls.PrimaryGainControl;
import com.draratro.bdjstack.javax.media.controls.SecondaryAudioControl;
import com.draratro.bdjstack.javax.media.controls.SecondaryGainControl;
import com.draratro.bdjstack.javax.media.controls.SecondaryPanningControl;
import com.draratro.bdjstack.javax.media.controls.StopAtTimeControl;
import com.draratro.bdjstack.javax.media.controls.StopTimeMonitor;
import com.draratro.bdjstack.javax.media.controls.SubtitlingControl;
import com.draratro.bdjstack.javax.media.controls.UOMaskTableControl;
import com.draratro.bdjstack.javax.media.controls.VideoFormatControl;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.resources.Resource;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import javax.media.Controller;
import javax.media.Duration;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.MediaLocator;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;

/**
 * Implements StopAtTimeControl itself and forwards stop-at-time events to the monitor created
 * during prefetch.
 */
public class Player extends AbstractPlayer implements StopAtTimeControl {

    private BDLocator bdLocator;
    /**
     * Pending start position; null lets the engine choose where to begin. It is stored only once
     * Realized, and it is cleared after every play call and on deallocate.
     */
    private Time mediaTime = null;
    /**
     * Kept as a field because doPlayerSyncStart reads its pending playlist, item and mark when the
     * engine is not already playing for this player.
     */
    private PlayListChangeControl playListChangeControl;
    private PrimaryAudioControl primaryAudioControl;
    private SecondaryAudioControl secondaryAudioControl;
    private SubtitlingControl subtitlingControl;
    private OverallGainControl gainControl;
    /**
     * Created lazily on the first prefetch, and disposed and nulled on deallocate or close, so a
     * later prefetch builds a new one.
     */
    private StopTimeMonitor stopTimeMonitor;

    protected ListenerManager doCreateListenerManager() {
        return new ListenerManager("bd.Player", false, 20);
    }

    protected void doDisposeListenerManager(ListenerManager lm) {
        lm.dispose();
    }

    protected boolean doPlayerCheckCompatible(Controller targetController) {
        // Reports every target controller as incompatible.
        return false;
    }

    public Player() {
        addControl(new AWTVideoSizeControl(this));

        addControl(new BackgroundVideoPresentationControl(this));

        addControl(new DVBMediaSelectControl(this));

        primaryAudioControl = new PrimaryAudioControl(this);
        addControl(primaryAudioControl);

        addControl(new MediaTimePositionControl(this));

        addControl(new MediaTimeEventControl(this));

        subtitlingControl = new SubtitlingControl(this);
        addControl(subtitlingControl);

        addControl(new VideoFormatControl());

        addControl(new AngleControl(this));

        addControl(new PrimaryGainControl(this));

        addControl(new PlaybackControl(this));

        playListChangeControl = new PlayListChangeControl(this);
        addControl(playListChangeControl);

        addControl(new UOMaskTableControl());

        // When the profile lacks secondary streams, secondaryAudioControl stays null;
        // selectComponents checks the same profile flag before touching it.
        if (SysProfile.supportsSecondaryStream()) {
            secondaryAudioControl = new SecondaryAudioControl(this);
            addControl(secondaryAudioControl);
            addControl(new AudioMetadataControl(this));
            addControl(new SecondaryGainControl(this));
            addControl(new SecondaryPanningControl(this));
            addControl(new PiPControl(this));
            addControl(new AsynchronousPiPControl(this));
        }

        // The overall gain control is registered here and also handed to setGainControl each time
        // the player realizes.
        gainControl = new OverallGainControl(this);
        addControl(gainControl);

        if (SysProfile.supportsStereoBDJ()) {
            addControl(new AlignedSubtitleControl(this));

            addControl(new GraphicsOffsetSequenceControl(this));
        }
    }

    public String toString() {
        return "bd.Player@" + Integer.toHexString(this.hashCode());
    }

    /**
     * Registers the AV resource listener before parsing, so realize fails only on a bad source; a
     * source that is not a bd locator with a playlist id returns false.
     */
    public boolean doPlayerRealize() {
        addAVResourceListener();
        setGainControl( gainControl);
        return this.parseSource();
    }

    public boolean doPlayerPrefetch() {
        boolean result = true;
        // Reserves the decoder only when this player does not already own it, so a repeated
        // prefetch does not reserve it twice.
        if (!resourceManager.isOwner(this, Resource.AV_DECODER)) {
            result = resourceManager.reserve(this, Resource.AV_DECODER);
        }

        if (result == false) {
            // A failed reservation posts ResourceUnavailableEvent and fails prefetch before any
            // time base or monitor is set up.
            postEvent(new ResourceUnavailableEvent(this, "Could not allocate hardware resource"));
            return false;
        }

        try {
            // Each prefetch installs a new PlayListTimeBase; if it is rejected, prefetch returns
            // false and the decoder stays reserved until deallocate or close.
            setTimeBase(new PlayListTimeBase(), false);
        } catch (IncompatibleTimeBaseException ite) {
            return false;
        }

        if (stopTimeMonitor == null) {
            stopTimeMonitor = new StopTimeMonitor(this);
        }

        return true;
    }

    /**
     * True when the requested stream number is set and equals the current one, or the requested
     * language equals the current language. For example, requested 2 and current 2 gives true,
     * while requested -1 with a null language gives false.
     */
    private boolean isAlreadySelected(PrimaryAudioControl control) {
        if (((control.getStreamNumber() != -1)
                && (control.getStreamNumber() == control.getCurrentStreamNumber()))
                || ((control.getStreamLanguage() != null)
                && control.getStreamLanguage().equals(control.getCurrentLanguage()))) {
            return true;
        }
        return false;
    }

    private boolean isAlreadySelected(SecondaryAudioControl control) {
        if (((control.getStreamNumber() != -1)
                && (control.getStreamNumber() == control.getCurrentStreamNumber())
                || ((control.getStreamLanguage() != null)
                && control.getStreamLanguage().equals(control.getCurrentLanguage())))) {
            return true;
        }
        return false;
    }

    private boolean isAlreadySelected(SubtitlingControl control) {
        if (((control.getStreamNumber() != -1)
                && (control.getStreamNumber() == control.getCurrentStreamNumber())
                || ((control.getStreamLanguage() != null)
                && control.getStreamLanguage().equals(control.getCurrentLanguage())))) {
            return true;
        }
        return false;
    }

    /**
     * Walks the locator's tags: "A1:n" selects primary audio, "A2:n" selects secondary audio (only
     * with secondary-stream support) and "P:n" selects a subtitle. Other tags are skipped. For
     * "A1:3", substring(3) yields "3" and stream 3 is selected. A stream that is already selected
     * clears the control's requested number instead.
     */
    private boolean selectComponents(String[] componentTags) {

        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        try {
            for (int i = 0; i < componentTags.length; i++) {
                if (componentTags[i].startsWith("A1:")) {
                    if (isAlreadySelected(primaryAudioControl)) {
                        primaryAudioControl.clearStreamNumber();
                    } else {
                        pce.selectPrimaryAudioStream(Integer.parseInt(componentTags[i].substring(3)));
                    }
                } else if (componentTags[i].startsWith("A2:") && SysProfile.supportsSecondaryStream()) {
                    if (isAlreadySelected(secondaryAudioControl)) {
                        secondaryAudioControl.clearStreamNumber();
                    } else {
                        pce.selectSecondaryAudioStream(Integer.parseInt(componentTags[i].substring(3)));
                    }
                } else if (componentTags[i].startsWith("P:")) {
                    if (isAlreadySelected(subtitlingControl)) {
                        subtitlingControl.clearStreamNumber();
                    } else {
                        pce.selectSubtitleStream(Integer.parseInt(componentTags[i].substring(2)));
                    }
                }
            }
            return true;
        } catch (StreamNotAvailableException snae) {
            snae.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false without touching the engine unless this player owns the AV decoder.
     */
    public boolean doPlayerSyncStart(Time at) {
        boolean result = false;
        blockUntilStart(at);

        if (resourceManager.isOwner(this, Resource.AV_DECODER)) {
            int playListID = -1;
            int playItemID = -1;
            int markID = -1;
            PlaybackControlEngine pce = PlaybackControlEngine.getInstance();

            // Playlist choice, in order: the engine's current playlist when the engine already
            // plays for this player, with item and mark left at -1; otherwise a playlist pending
            // in PlayListChangeControl; otherwise the playlist, item and mark from the locator.
            playListID = pce.getCurrentPlayListId();
            if (playListID == -1 || pce.getPlayer() != this) {
                playListID = playListChangeControl.getPlayListId();
                if (playListID == -1) {
                    // Play a new PlayList
                    playListID = bdLocator.getPlayListId();
                    playItemID = bdLocator.getPlayItemId();
                    markID = bdLocator.getMarkId();
                    String[] componentTags = bdLocator.getComponentTags();
                    if (componentTags != null) {
                        // Component tags are applied only when starting from the locator; the
                        // result of selectComponents is ignored, so a missing stream does not stop
                        // playback. Another player's presentation ends first (this player holds
                        // the decoder), so the streams are kept for the playlist played below.
                        pce.stop(true);
                        selectComponents(componentTags);
                    }
                } else {
                    // Jump to a new PlayList points from PlayListChangeControl
                    playItemID = playListChangeControl.getPlayItemId();
                    markID = playListChangeControl.getPlayMarkId();
                }
            }

            // Passes the pending media time and the current rate; the result of this call is what
            // start returns.
            result = pce.play(playListID, playItemID, markID, mediaTime, getRate(), this);

            // The stored media time applies to one start only, so a later start does not jump back
            // to it.
            mediaTime = null;
        }

        return result;
    }

    public boolean doPlayerStop(boolean abort, boolean stopTimeChange) {
        boolean result = false;

        // Stops the engine only when this application's context owns the decoder; otherwise it
        // returns false and the presentation keeps running.
        if (resourceManager.isOwner(this, Resource.AV_DECODER, getContext().getAppKey())) {
            result = PlaybackControlEngine.getInstance().stop(stopTimeChange);
        }

        return result;
    }

    /**
     * A failure while releasing the decoder returns false before mediaTime and the monitor are
     * cleared.
     */
    public boolean doPlayerDeallocate() {
        try {
            if (resourceManager.isOwner(this, Resource.AV_DECODER, getContext().getAppKey())) {
                resourceManager.release(this, Resource.AV_DECODER, getContext().getAppKey());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        mediaTime = null;
        if (stopTimeMonitor != null) {
            stopTimeMonitor.dispose();
            stopTimeMonitor = null;
        }
        return true;
    }

    /**
     * Removes the resource listener first, then ends the engine's presentation if it belongs to
     * this player, and then releases the decoder. Exceptions are printed so that the cleanup below
     * still runs.
     */
    public void doPlayerClose() {

        try {
            removeAVResourceListener();

            // A stopped player is still the engine's player; its presentation ends with it.
            if (PlaybackControlEngine.getInstance().getPlayer() == this) {
                PlaybackControlEngine.getInstance().stop(true);
            }

            if (resourceManager.isOwner(this, Resource.AV_DECODER, getContext().getAppKey())) {
                resourceManager.release(this, Resource.AV_DECODER, getContext().getAppKey());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Drops the references to the stream controls used by selectComponents and start; the
        // player is not meant to start again after close.
        playListChangeControl = null;
        primaryAudioControl = null;
        secondaryAudioControl = null;
        subtitlingControl = null;
        if (stopTimeMonitor != null) {
            stopTimeMonitor.dispose();
            stopTimeMonitor = null;
        }

    }

    public void doPlayerSetMediaTime(Time t) {
        // A time set before Realized is dropped silently rather than kept for later.
        if (getState() < Realized) {
            // wait until Realized
            return;
        }

        mediaTime = t;
    }

    public float doPlayerSetRate(float factor) {
        return checkRate(factor);
    }

    public float doPlayerCheckRate(float factor) {
        return checkRate(factor);
    }

    /**
     * With trick play, the engine decides which rate is allowed. Without it, rates strictly
     * between -0.1 and 0.1 become 0.0 and every other rate becomes 1.0; for example, 0.05 gives
     * 0.0, and both -2.0 and 4.0 give 1.0.
     */
    private float checkRate(float factor) {
        if (SysProfile.supportsTrickPlay()) {
            return PlaybackControlEngine.getInstance().checkRate(factor);
        }

        // only normal play and pause supported 
        if (factor > -0.1f && factor < 0.1f) {
            return 0.0f; // pause
        } else {
            return 1.0f; // Normal Play
        }
    }


    /**
     * Forwards the stop time to the engine only while Started; in any other state it returns true
     * without forwarding anything.
     */
    public boolean doSetStopTime(Time stopTime) {
        if (getState() != Started) {
            return true;
        }
        PlaybackControlEngine.getInstance().setStopTime(stopTime);
        return true;
    }


    public Time getPlayerStartLatency() {
        int state = getState();
        // Start latency is zero once Prefetched and unknown before that.
        return (state >= Prefetched) ? new Time(0) : LATENCY_UNKNOWN;
    }

    public Time getPlayerDuration() {
        long len = PlaybackControlEngine.getInstance().getDuration();
        // A negative length from the engine means the duration is unknown.
        return (len < 0) ? Duration.DURATION_UNKNOWN : new Time(len);
    }

    /**
     * The superclass stores the source first so that parseSource reads the new locator; a locator
     * that cannot be parsed raises IncompatibleSourceException.
     */
    public void setSource(DataSource source) throws IncompatibleSourceException {
        super.setSource(source);
        if ( !parseSource() )
        {
            throw new IncompatibleSourceException();
        }
    }

    /**
     * Posts the withdrawal event first, then stops a started player, and deallocates any state
     * above Realized so the decoder is given up.
     */
    protected synchronized void resourceWithdrawn(Resource nativeResource,
                                                  CoreAppContext oldContext) {
        postEvent(new ResourceWithdrawnEvent(this));
        if (Started == getState()) {
            stop();
        }
        if (getState() > Realized) {
            deallocate();
        }
    }

    protected synchronized void resourceAvailable(Resource nativeResource, CoreAppContext oldContext) {
        postEvent(new ResourceReturnedEvent(this));
    }

    /**
     * Any exception, including one from a missing source or locator, is printed and yields false.
     */
    private boolean parseSource() {
        boolean result = true;

        try {
            MediaLocator locator = getSource().getLocator();
            if (!locator.getProtocol().equals("bd")) {
                result = false;
            } else {
                bdLocator = new BDLocator(locator.toString());
                // A bd locator without a playlist id cannot be played, so it is discarded and the
                // source is rejected.
                if (bdLocator.getPlayListId() == -1) {
                    bdLocator = null;
                    result =  false;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result =  false;
        }
        return result;
    }

    /**
     * Ignored before the first prefetch and after deallocate, when no monitor exists.
     */
    public void stopAtTimeEvent() {
        if (stopTimeMonitor != null) {
            stopTimeMonitor.stopAtTimeEvent();
        }
    }

    /**
     * Waiting for media presentation is left entirely to the engine.
     */
    protected void doWaitMediaPresentation() {
        PlaybackControlEngine.getInstance().waitMediaPresentation();
    }
}
