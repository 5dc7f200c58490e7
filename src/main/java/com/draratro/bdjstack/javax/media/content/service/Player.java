package com.draratro.bdjstack.javax.media.content.service;

import com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine;
import com.draratro.bdjstack.javax.tv.service.navigation.ServiceComponentListener;
import com.draratro.bdjstack.javax.tv.service.navigation.ServiceComponentManager;
import com.draratro.bdjstack.system.BDJModule;
import com.draratro.bdjstack.ti.Database;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.javax.media.protocol.service.DataSource;
import com.draratro.gemstack.org.dvb.application.AppsDatabaseImpl;
import com.draratro.gemstack.resources.Resource;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import javax.media.Controller;
import javax.media.ControllerErrorEvent;
import javax.media.Duration;
import javax.media.IncompatibleSourceException;
import javax.media.StartEvent;
import javax.media.Time;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;

/**
 * The player of the title context. Started with no locators it presents what the disc is
 * presenting. Started with locators it selects the title they name on the device (when it is not
 * the current one, or a restart was asked for) or else starts the playlist they name within the
 * current title, then the streams they name. A
 * change of title (the device reports it through serviceSelected()) or of streams while started
 * is posted as a new StartEvent, so the title context reports the new content. Its stop halts the
 * title's playback, which its next start resumes (unless it selects another title).
 */
public class Player extends AbstractPlayer implements ServiceContentHandler, ServiceComponentListener
{
    // the locators reported with the last StartEvent, and their lock
    private Locator[] reported = null;
    /**
     * Guards reported, which start and update calls may touch from different threads.
     */
    private Object reportLock = new Object();
    // true while the title's playback is halted by this player's stop, for the next start to resume
    private boolean halted = false;

    protected ListenerManager doCreateListenerManager() {
        return new ListenerManager("service.Player", false, 20);
    }

    protected void doDisposeListenerManager(ListenerManager lm) {
        lm.dispose();
    }

    protected boolean doPlayerCheckCompatible(Controller targetController) {
        return false;
    }

    public Player() {
    }

    public String toString() {
        return "service.Player@" + Integer.toHexString(this.hashCode());
    }

    /**
     * The source must be a service source.
     */
    public void setSource(javax.media.protocol.DataSource source) throws IncompatibleSourceException {
        if (!(source instanceof DataSource)) {
            throw new IncompatibleSourceException();
        }
        super.setSource(source);
    }

    public boolean doPlayerRealize() {
        // Registering on realize lets component updates reach componentsUpdate from then on.
        ServiceComponentManager.getInstance().registerListener(this);
        return true;
    }

    /**
     * A title is presented by the device; the player holds no decoder of its own.
     */
    public boolean doPlayerPrefetch() {
        return true;
    }

    public boolean doPlayerSyncStart(Time at) {
        blockUntilStart(at);

        Locator[] locators = ((DataSource) getSource()).getLocators();
        // Without locators nothing is selected, and the player reports what is already presenting.
        if (locators != null && locators.length > 0) {
            if (!present(locators)) {
                postEvent(new ControllerErrorEvent(this, "cannot present " + locators[0]));
                return false;
            }
        }
        // Only this player's own stop sets halted. Reapplying the engine's rate resumes that
        // playback. If the engine is no longer started, nothing is resumed.
        if (halted) {
            halted = false;
            PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
            if (pce.isStarted()) {
                pce.setRate(pce.getRate());
            }
        }
        // Recording the content here means a following update showing the same content posts no
        // second StartEvent.
        Locator[] now = getServiceContentLocators();
        synchronized (reportLock) {
            reported = now;
        }
        return true;
    }

    /**
     * Selects the title and playlist the first locator names and the streams all of them name
     * (they name the same title and playlist); false when the disc has not got them.
     */
    private boolean present(Locator[] locators) {
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        // A locator that is not a BDLocator fails here with ClassCastException.
        BDLocator locator = (BDLocator) locators[0];

        // A playlist is where the title starts: the device plays it when the title is selected.
        int playList = locator.getPlayListId();
        // -1 means the locator names no playlist. A failed version check returns before anything
        // on the device is changed.
        if (playList != -1) {
            if (!Database.getDatabase().checkPlayListVersion(playList)) {
                return false;
            }
            pce.setAutoplayPlayList(playList, locator.getPlayItemId());
        }

        int title = locator.getTitleNumber();
        // The current title without a restart is not selected again. Its playlist, if any, is
        // started within it instead.
        if (title != -1
                && (title != pce.getCurrentTitleNumber() || BDJModule.getInstance().getTitleRestart())) {
            if (!selectTitle(title)) {
                return false;
            }
            // A newly selected title starts afresh, so the next start resumes nothing.
            halted = false;
        } else if (playList != -1) {
            // Within the current title the playlist is started at once, the title going on.
            if (!selectPlayList(playList, locator.getPlayItemId())) {
                return false;
            }
            // The playlist becomes current only once the device has started it.
            pce.setCurrentPlayListId(playList);
            halted = false;
        }

        try {
            for (int n = 0; n < locators.length; n++) {
                String[] tags = ((BDLocator) locators[n]).getComponentTags();
                for (int i = 0; tags != null && i < tags.length; i++) {
                    // The number follows the prefix. "A1:3" selects primary audio 3, and "P:2"
                    // selects subtitle 2.
                    if (tags[i].startsWith("A1:")) {
                        pce.selectPrimaryAudioStream(Integer.parseInt(tags[i].substring(3)));
                    } else if (tags[i].startsWith("A2:")) {
                        pce.selectSecondaryAudioStream(Integer.parseInt(tags[i].substring(3)));
                    } else if (tags[i].startsWith("P:")) {
                        pce.selectSubtitleStream(Integer.parseInt(tags[i].substring(2)));
                    }
                }
            }
        } catch (StreamNotAvailableException snae) {
            // Streams selected before the failing tag stay selected, and so do the title and
            // playlist.
            snae.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stops the title's playback on the device: halted, for the next start to resume it, or ended
     * when the presentation ends (close).
     */
    public boolean doPlayerStop(boolean abort, boolean stopTimeChange) {
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        // With nothing playing, stop succeeds and halted is left as it is.
        if (!pce.isStarted()) {
            return true;
        }
        // When stopTimeChange is true the playback ends, and the next start does not resume it.
        halted = !stopTimeChange;
        return pce.stop(stopTimeChange);
    }

    public boolean doPlayerDeallocate() {
        return true;
    }

    /**
     * Nothing is held: the update listener is held weakly.
     */
    public void doPlayerClose() {
    }

    /**
     * The title's position is the device's; this player's media time is its own clock.
     */
    public void doPlayerSetMediaTime(Time t) {
    }

    /**
     * The rate is always 1.0, whatever factor is asked for.
     */
    public float doPlayerSetRate(float factor) {
        return 1.0f;
    }

    public float doPlayerCheckRate(float factor) {
        return 1.0f;
    }

    public Time getPlayerStartLatency() {
        return new Time(0);
    }

    public Time getPlayerDuration() {
        return Duration.DURATION_UNKNOWN;
    }

    /**
     * Not told: the player holds no decoder of its own (it adds no AV resource listener).
     */
    protected void resourceWithdrawn(Resource nativeResource, CoreAppContext oldContext) {
    }

    protected void resourceAvailable(Resource nativeResource, CoreAppContext oldContext) {
    }

    /**
     * The components presenting now: one locator per selected stream of the current play item,
     * or the title alone when no play item is current; none before the device has a title.
     */
    public Locator[] getServiceContentLocators() {
        PlaybackControlEngine pce = PlaybackControlEngine.getInstance();
        // -1 means the device has no title yet. The answer is an empty array, never null.
        if (pce.getCurrentTitleNumber() == -1) {
            return new Locator[0];
        }
        Locator[] locators = pce.getCurrentComponents();
        return (locators == null) ? new Locator[0] : locators;
    }

    public void componentsUpdate(boolean forced) {
        contentChanged(forced);
    }

    /**
     * Posts a StartEvent for the content now presenting, when started and it differs from what
     * was reported (or forced).
     */
    private void contentChanged(boolean forced) {
        // Updates while the player is not started are dropped. Start records the content itself.
        if (getState() != Started) {
            return;
        }
        Locator[] now = getServiceContentLocators();
        synchronized (reportLock) {
            // A forced update posts even when the content is unchanged.
            if (!forced && sameLocators(now, reported)) {
                return;
            }
            reported = now;
        }
        // Previous, current and target state are all Started: this marks a change of content, not
        // of state.
        postEvent(new StartEvent(this, Started, Started, Started, getMediaTime(),
                                 getTimeBase().getTime()));
    }

    /**
     * Null is never the same as anything, so the first report after a null always posts. Order
     * counts: [a, b] differs from [b, a].
     */
    private static boolean sameLocators(Locator[] a, Locator[] b) {
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by the device, through PlaybackControlEngine, when it has changed the title. The
     * title's applications database comes with it, and its components are an update the service
     * players hear of (later, on the update thread, outside the engine's lock).
     */
    public static void serviceSelected(int titleNumber, int playListId) {
        // The new title's database is created before the update is posted, so listeners of the
        // update find it in place.
        AppsDatabaseImpl.newAppsDatabase();
        // Not forced: each player posts only if its content has changed.
        ServiceComponentManager.getInstance().postUpdateEvent(false);
    }

    /**
     * Selects the title on the device: its first playlist becomes current and the device reports
     * the change through PlaybackControlEngine. False when the disc has no such title.
     */
    private static native boolean selectTitle(int titleNumber);

    /**
     * Starts the playlist within the current title, at the play item (-1: at its start). False
     * when the disc has not got them.
     */
    private static native boolean selectPlayList(int playListId, int playItemId);
}
