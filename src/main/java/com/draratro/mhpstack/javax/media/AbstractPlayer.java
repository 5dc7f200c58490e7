/*
 * Drives a JMF player through its states on one worker thread per player: the public calls record
 * a target state under lock and queue jobs, and the shared advance job runs one transition hook at
 * a time until the state reaches that target. The worker drains a first-in-first-out queue in the
 * player's context and ends after five idle seconds; the next queued job starts a new one, and
 * runAndWait lets stop, deallocate, close and restart block until their job is done. Media time
 * comes from a frozen value while not started, and from an anchor pair and the rate while started,
 * all kept under one lock. Managed controllers follow the player's start, stop, deallocate, close,
 * rate, media time and stop time, and the AV decoder listener forwards ResourceManager notices to
 * the subclass hooks.
 */
package com.draratro.mhpstack.javax.media;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceListener;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.Manager;
import javax.media.MediaTimeSetEvent;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.StopTimeSetError;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;

/**
 * The JMF Player state machine. realize, prefetch and start are asynchronous; stop, deallocate,
 * close and a rate or media time change while started are synchronous. Every transition runs the
 * subclass's doPlayer* hook on the player's own thread, within the player's context, one at a
 * time. Events go to the controller listeners asynchronously and in order, through the
 * ListenerManager the subclass creates. The engine reports what happens on its own through the
 * callbacks started, stopped, endOfMedia, starved, rateChanged, updateDuration, positionChanged
 * and stopAtTime.
 */
public abstract class AbstractPlayer extends AbstractController implements javax.media.Player
{
    /**
     * The process-wide ResourceManager singleton; in this class it is used only to register and
     * remove the AV decoder listener.
     */
    protected ResourceManager resourceManager = ResourceManager.getInstance();

    /**
     * How long, in milliseconds, work() waits on an empty job queue before the worker thread ends;
     * the next schedule then starts a new thread.
     */
    private static final long IDLE_TIME = 5000;
    /**
     * One daemon Timer shared by every player for stop-time tasks, created lazily under the class
     * lock in doSetStopTime.
     */
    private static Timer stopTimer = null;

    /**
     * Guards the state and clock fields below, and is also the monitor blockUntilStart waits on
     * and that stop, deallocate and close notify.
     */
    private final Object lock = new Object();
    /**
     * Current JMF state; the comparisons below rely on the constants rising in order from
     * Unrealized through Realizing, Realized, Prefetching and Prefetched to Started.
     */
    private int state = Unrealized;
    /**
     * The state the player is heading for; advance keeps running transitions while state is below
     * it, and failures and stops lower it.
     */
    private int targetState = Unrealized;
    /**
     * Set once, by the close job; after that realize, prefetch, start, stop, deallocate and close
     * return at once and advance does nothing.
     */
    private boolean closed = false;
    /**
     * Time base time for the next doStart, set by syncStart and cleared by start and by doStart
     * itself; null means start at the current time.
     */
    private Time startAt = null;
    /**
     * Raised by stop, deallocate and close so that a start in progress undoes itself and
     * blockUntilStart returns; doStart and restart clear it.
     */
    private boolean aborting = false;
    /**
     * Set when an error event is posted from the worker during a transition, so failed() adds no
     * second, generic ResourceUnavailableEvent; advance clears it before each step.
     */
    private boolean errorPosted = false;

    /**
     * Pending jobs for the worker, run oldest first; its monitor also guards worker.
     */
    private final Vector jobs = new Vector();
    /**
     * The thread running jobs, or null when none runs; onWorker compares against it so that nested
     * jobs run inline.
     */
    private Thread worker = null;

    /**
     * Delivers controller events; made by doCreateListenerManager in the constructor and disposed
     * at the end of close.
     */
    private ListenerManager listeners;
    /**
     * Controls added through addControl or setGainControl, without duplicates; its own monitor
     * guards it together with gainControl.
     */
    private final Vector controls = new Vector();
    /**
     * Controllers added through addController.
     */
    private final Vector managed = new Vector();
    private javax.media.GainControl gainControl = null;
    private DataSource source = null;
    /**
     * Created once and reused, so registering again hands the ResourceManager the same listener
     * object.
     */
    private ResourceListener avListener = null;

    /**
     * The clock media time is derived from; replaced only through setTimeBase.
     */
    private TimeBase timeBase = Manager.getSystemTimeBase();
    /**
     * Non-null once a time base was set without check; from then on a checked setTimeBase accepts
     * only this base, and null maps to it.
     */
    private TimeBase ownTimeBase = null;
    private float rate = 1.0f;
    /**
     * Media time in nanoseconds while not started; while started it holds the media time of the
     * last anchor.
     */
    private long frozenMedia = 0;
    /**
     * While started, media time is anchorMedia plus (time base now minus anchorBase) times rate.
     */
    private long anchorMedia = 0;
    private long anchorBase = 0;
    /**
     * The stop time asked for, or RESET when none; compared with RESET by identity throughout.
     */
    private Time stopTime = RESET;
    /**
     * Last duration the engine reported, in nanoseconds; -1 before any report, so a first report
     * is posted unless it is -1 too.
     */
    private long duration = -1;
    /**
     * The pending task that applies the stop time, or null; stopPresentation, ended and each new
     * doSetStopTime cancel it.
     */
    private TimerTask stopTask = null;

    /**
     * Given to ListenerManager.call; doIt receives a registered listener as an Object and hands it
     * the event.
     */
    private static class EventAction implements Action
    {
        private final ControllerEvent event;

        EventAction(ControllerEvent event) {
            this.event = event;
        }

        public void doIt(Object listener) {
            ((ControllerListener) listener).controllerUpdate(event);
        }
    }

    /**
     * The listener manager comes from an overridable hook called in this constructor, so an
     * override runs before the subclass's own field initialisers.
     */
    protected AbstractPlayer() {
        listeners = doCreateListenerManager();
    }

    // ---- hooks of the players ----

    /** Realizes the player; false if it cannot be realized. */
    protected abstract boolean doPlayerRealize();

    /** Acquires what playing needs; false if it cannot. */
    protected abstract boolean doPlayerPrefetch();

    /** Starts presentation at the time base time at; false if it did not start. */
    protected abstract boolean doPlayerSyncStart(Time at);

    /**
     * Stops presentation. abort is true when the player is being closed; stopTimeChange is true
     * when the presentation ends (the stop time or close: nothing to resume), false for a stop
     * that a later start resumes.
     */
    protected abstract boolean doPlayerStop(boolean abort, boolean stopTimeChange);

    /** Gives up what prefetch acquired; false if it could not. */
    protected abstract boolean doPlayerDeallocate();

    /** Gives up everything. */
    protected abstract void doPlayerClose();

    /** Takes the media time the next start begins at. */
    protected abstract void doPlayerSetMediaTime(Time t);

    /** Returns the rate the player plays at when factor is asked for while started. */
    protected abstract float doPlayerSetRate(float factor);

    /** Returns the rate the player would play at when factor is asked for while stopped. */
    protected abstract float doPlayerCheckRate(float factor);

    protected abstract Time getPlayerStartLatency();

    protected abstract Time getPlayerDuration();

    /** The resource was taken from this player; context is the one it held it in. */
    protected abstract void resourceWithdrawn(Resource resource, CoreAppContext context);

    /** The resource taken from this player is free again. */
    protected abstract void resourceAvailable(Resource resource, CoreAppContext context);

    /**
     * False if the controller may not be managed by this player (addController); whether it
     * accepts this player's time base is then up to its setTimeBase.
     */
    protected boolean doPlayerCheckCompatible(Controller controller) {
        // By default every controller is accepted.
        return true;
    }

    protected ListenerManager doCreateListenerManager() {
        return new ListenerManager("Player", false, 20);
    }

    /**
     * Called last in close, after the ControllerClosedEvent was queued.
     */
    protected void doDisposeListenerManager(ListenerManager lm) {
        lm.dispose();
    }

    /**
     * Applies the stop time while started. This player stops itself when its media time reaches
     * the stop time; a player whose engine watches the stop time overrides this and reports
     * through stopAtTime.
     */
    protected boolean doSetStopTime(Time t) {
        // Any earlier task is cancelled first, so at most one stop task is pending; nothing is
        // scheduled unless started, with a stop time, at a positive rate.
        synchronized (lock) {
            if (stopTask != null) {
                stopTask.cancel();
                stopTask = null;
            }
            if (state != Started || t == RESET || rate <= 0.0f)
                return true;
        }
        final Time at = t;
        // The delay in milliseconds is the media distance divided by the rate, rounded up: stop
        // time 10 s, media time 4 s, rate 2.0 gives 6e9 / 2.0 / 1e6 = 3000 ms.
        long delay = (long) Math.ceil((t.getNanoseconds() - getMediaNanoseconds()) / rate / 1000000.0);
        synchronized (lock) {
            stopTask = new TimerTask() {
                // If the task fires before the media time reaches the stop time it reschedules
                // itself for the rest; otherwise stopAtTime(true) makes the player stop the engine
                // itself.
                public void run() {
                    // the timer may run a little early
                    if (getMediaNanoseconds() < at.getNanoseconds())
                        doSetStopTime(at);
                    else
                        stopAtTime(true);
                }
            };
            // The class lock guards the timer shared by all players; created as a daemon, it does
            // not keep the VM alive.
            synchronized (AbstractPlayer.class) {
                if (stopTimer == null)
                    stopTimer = new Timer("StopTime", true);
                // A stop time already passed gives a negative delay, which runs the task at once.
                stopTimer.schedule(stopTask, Math.max(0, delay));
            }
        }
        return true;
    }

    /** Waits until the media is presented after a start. */
    protected void doWaitMediaPresentation() {
    }

    // ---- the player's thread ----

    private void schedule(Runnable job) {
        // Adding the job and checking for a worker happen under the jobs monitor, which work()
        // also holds when it decides to exit, so a job is not left queued with no thread to run
        // it.
        synchronized (jobs) {
            jobs.addElement(job);
            if (worker == null) {
                // The thread is created within the system context, while each job later runs in
                // the player's context (see work).
                CoreAppContext.systemContext.runInContext(new Runnable() {
                    public void run() {
                        worker = new Thread(new Runnable() {
                            public void run() {
                                work();
                            }
                        }, toString());
                    }
                });
                // Daemon, so a player's thread does not keep the VM running.
                worker.setDaemon(true);
                worker.start();
            }
            // Wakes a worker waiting in work() for the idle timeout.
            jobs.notifyAll();
        }
    }

    private void work() {
        while (true) {
            Runnable job;
            synchronized (jobs) {
                // The idle clock starts when the queue is found empty and is not reset by wakeups:
                // with 5000 ms and a wakeup after 3000 ms, left becomes 2000.
                long idleSince = System.currentTimeMillis();
                while (jobs.isEmpty()) {
                    long left = IDLE_TIME - (System.currentTimeMillis() - idleSince);
                    if (left <= 0) {
                        // Cleared under the jobs monitor, so the next schedule starts a new
                        // thread.
                        worker = null;
                        return;
                    }
                    try {
                        jobs.wait(left);
                    } catch (InterruptedException e) {
                    }
                }
                job = (Runnable) jobs.remove(0);
            }
            try {
                // Each job runs in the player's context (the system context if none was set); a
                // throwing job is printed and the loop goes on, so later jobs still run.
                getContext().runInContext(job);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Read under the jobs monitor, where schedule and work write it.
     */
    private boolean onWorker() {
        synchronized (jobs) {
            return Thread.currentThread() == worker;
        }
    }

    /**
     * Runs the job on the player's thread and waits for it.
     */
    private void runAndWait(final Runnable job) {
        // A job asked for from the worker runs inline; queuing it would leave the worker waiting
        // for a job only it can run.
        if (onWorker()) {
            job.run();
            return;
        }
        // A one-element array so the anonymous job can set the flag; it is also the monitor the
        // caller waits on.
        final boolean[] done = new boolean[1];
        schedule(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    // Set in finally so the caller is released even when the job throws.
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early with the flag restored; the job still runs
                    // later on the worker.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * One job shared by realize, prefetch, start and syncStart: each loop does one step,
     * Unrealized to Realized, Realized to Prefetched, Prefetched to Started, until state reaches
     * targetState or a failed step lowers the target. A prefetch() on an unrealized player thus
     * runs doRealize then doPrefetch; queuing it again is harmless, as a later run finds nothing
     * to do.
     */
    private final Runnable advance = new Runnable() {
        public void run() {
            while (true) {
                int s;
                synchronized (lock) {
                    s = state;
                    if (closed || s >= targetState)
                        return;
                    // Each step starts with no error posted, so failed() sees only errors of that
                    // step.
                    errorPosted = false;
                }
                if (s == Unrealized)
                    doRealize();
                else if (s == Realized)
                    doPrefetch();
                else if (s == Prefetched)
                    doStart();
                else
                    return;
            }
        }
    };

    private void doRealize() {
        synchronized (lock) {
            // Realizing is visible to getState and to stop while the hook runs.
            state = Realizing;
        }
        boolean ok = false;
        try {
            ok = doPlayerRealize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        int target;
        synchronized (lock) {
            // A failed realize drops the target back, which ends the advance loop.
            if (!ok)
                targetState = Unrealized;
            state = ok ? Realized : Unrealized;
            // The target is read under the same lock as the new state, so the event reports a
            // consistent pair.
            target = targetState;
        }
        if (ok)
            postEvent(new RealizeCompleteEvent(this, Realizing, Realized, target));
        else
            failed("Failed to realize");
    }

    private void doPrefetch() {
        synchronized (lock) {
            state = Prefetching;
        }
        boolean ok = false;
        try {
            ok = doPlayerPrefetch();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        int target;
        synchronized (lock) {
            // On failure the target falls to Realized, so the prefetch is not retried until asked
            // for again.
            if (!ok)
                targetState = Realized;
            state = ok ? Prefetched : Realized;
            target = targetState;
        }
        if (ok)
            postEvent(new PrefetchCompleteEvent(this, Prefetching, Prefetched, target));
        else
            failed("Failed to prefetch");
    }

    private void doStart() {
        Time at;
        // startAt is taken and aborting cleared before the hook, so a stop arriving during the
        // start is seen afterwards.
        synchronized (lock) {
            at = startAt;
            startAt = null;
            aborting = false;
        }
        // A plain start begins at the current time base time.
        if (at == null)
            at = timeBase.getTime();
        boolean ok = false;
        try {
            ok = doPlayerSyncStart(at);
            // The wait lets a subclass hold the StartEvent back until the media is presented.
            if (ok)
                doWaitMediaPresentation();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Time media;
        boolean aborted;
        synchronized (lock) {
            aborted = aborting;
        }
        // A stop, deallocate or close during the start raised aborting; a start that did succeed
        // is undone with a resumable stop.
        if (ok && aborted) {
            // stopped or deallocated while starting
            try {
                doPlayerStop(false, false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        synchronized (lock) {
            // Failure or abort leaves state Prefetched and caps the target there, ending advance.
            if (!ok || aborted) {
                if (targetState > Prefetched)
                    targetState = Prefetched;
            } else {
                state = Started;
                // The clock is anchored at the start time and the frozen media time, so media time
                // runs on from where it stood.
                anchor(at.getNanoseconds(), frozenMedia);
            }
            media = new Time(frozenMedia);
        }
        if (ok && !aborted) {
            postEvent(new StartEvent(this, Prefetched, Started, Started, media, at));
            // Managed controllers that are prefetched start at the same time base time.
            startManaged(at);
            // A stop time set before the start is armed only now, because doSetStopTime schedules
            // nothing unless Started.
            if (stopTime != RESET)
                doSetStopTime(stopTime);
        } else if (!aborted) {
            failed("Failed to start");
        }
    }

    /**
     * A hook that failed without posting an error of its own gets a ResourceUnavailableEvent.
     */
    private void failed(String message) {
        // errorPosted is set only by postEvent on the worker, where the transitions run.
        boolean posted;
        synchronized (lock) {
            posted = errorPosted;
        }
        if (!posted)
            postEvent(new ResourceUnavailableEvent(this, message));
    }

    /**
     * Blocks the calling start until the time base reaches at, or until the start is stopped.
     */
    public void blockUntilStart(Time at) {
        // Waits in slices of at least 1 ms and at most 50 ms, reading the time base afresh each
        // round since setTimeBase may replace it; with 120 ms left it waits about 50, 50, then 20
        // ms. The notifyAll in stop, deallocate and close ends a slice early.
        while (true) {
            TimeBase base;
            synchronized (lock) {
                base = timeBase;
            }
            long left = at.getNanoseconds() - base.getNanoseconds();
            synchronized (lock) {
                if (aborting || closed || left <= 0)
                    return;
                try {
                    // left is in nanoseconds; dividing by 1000000 gives milliseconds for wait.
                    lock.wait(Math.max(1, Math.min(left / 1000000L, 50)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // ---- Controller ----

    public int getState() {
        synchronized (lock) {
            return state;
        }
    }

    public int getTargetState() {
        synchronized (lock) {
            return targetState;
        }
    }

    /**
     * Sets the state the player is heading for, e.g. when the engine could not stop it.
     */
    public void setTargetState(int target) {
        // Only records the target; nothing is scheduled, so advance sees it on its next run.
        synchronized (lock) {
            targetState = target;
        }
    }

    public void realize() {
        synchronized (lock) {
            if (closed)
                return;
            // The target is raised, never lowered, so a realize during a prefetch keeps the
            // Prefetched target; then advance is queued.
            if (state < Realized) {
                if (targetState < Realized)
                    targetState = Realized;
                schedule(advance);
                return;
            }
        }
        // Already realized or further: the completion event is posted at once with previous and
        // current state equal.
        postEvent(new RealizeCompleteEvent(this, getState(), getState(), getTargetState()));
    }

    public void prefetch() {
        synchronized (lock) {
            if (closed)
                return;
            if (state < Prefetched) {
                if (targetState < Prefetched)
                    targetState = Prefetched;
                schedule(advance);
                return;
            }
        }
        postEvent(new PrefetchCompleteEvent(this, getState(), getState(), getTargetState()));
    }

    public void start() {
        synchronized (lock) {
            if (closed)
                return;
            if (state != Started) {
                // A start while a start is already pending changes nothing, so a start time set by
                // syncStart is kept and advance is not queued twice.
                if (targetState != Started) {
                    targetState = Started;
                    startAt = null;
                    schedule(advance);
                }
                return;
            }
        }
        // Already started: the event reports the current media time and time base time.
        postEvent(new StartEvent(this, Started, Started, Started, getMediaTime(), timeBase.getTime()));
    }

    public void syncStart(Time at) {
        synchronized (lock) {
            // Unlike start, syncStart needs Prefetched and throws instead of queuing realize and
            // prefetch.
            if (state == Started || targetState == Started)
                throw new ClockStartedError("syncStart() cannot be used on an already started player");
            if (state != Prefetched)
                throw new NotPrefetchedError("Cannot start the player before it has been prefetched");
            targetState = Started;
            startAt = at;
            schedule(advance);
        }
    }

    public void stop() {
        synchronized (lock) {
            if (closed)
                return;
            // aborting makes a start in progress undo itself, and notifyAll wakes blockUntilStart.
            aborting = true;
            // The target falls to the nearest stable state: Realizing goes to Realized,
            // Prefetching, Prefetched and Started go to Prefetched, others stay, so advance ends
            // after the current step.
            if (state == Realizing)
                targetState = Realized;
            else if (state >= Prefetching)
                targetState = Prefetched;
            else
                targetState = state;
            lock.notifyAll();
        }
        // The job runs after any transition already queued, so it sees the state those left; the
        // caller waits for it.
        runAndWait(new Runnable() {
            public void run() {
                int previous = getState();
                // Only a started player is stopped; any other state still gets a
                // StopByRequestEvent.
                if (previous == Started)
                    stopPresentation(false, false);
                postEvent(new StopByRequestEvent(AbstractPlayer.this, previous, getState(), getTargetState(), getMediaTime()));
            }
        });
        // Managed controllers are stopped afterwards, on the caller's thread.
        stopManaged();
    }

    /**
     * On the player's thread: stops presentation and freezes the clock.
     */
    private void stopPresentation(boolean abort, boolean stopTimeChange) {
        try {
            // A failing hook is printed and the clock still freezes, so the player leaves Started
            // either way.
            doPlayerStop(abort, stopTimeChange);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Read while state is still Started, so the live media time is what gets frozen.
        long media = getMediaNanoseconds();
        synchronized (lock) {
            frozenMedia = media;
            state = Prefetched;
            if (targetState > Prefetched)
                targetState = Prefetched;
            if (stopTask != null) {
                stopTask.cancel();
                stopTask = null;
            }
        }
    }

    public void deallocate() {
        synchronized (lock) {
            if (closed)
                return;
            if (state == Started)
                throw new ClockStartedError("deallocate() cannot be used on a started player");
            aborting = true;
            // While realizing the target is Unrealized, and the job below returns a realize that
            // finished meanwhile to Unrealized.
            targetState = (state >= Realized) ? Realized : Unrealized;
            lock.notifyAll();
        }
        runAndWait(new Runnable() {
            public void run() {
                int previous = getState();
                // From Prefetched the hook gives up what prefetch took; if it fails the state
                // stays Prefetched.
                if (previous == Prefetched) {
                    boolean ok = false;
                    try {
                        ok = doPlayerDeallocate();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (ok) {
                        synchronized (lock) {
                            state = Realized;
                        }
                    }
                } else if (previous == Realized && getTargetState() == Unrealized) {
                    synchronized (lock) {
                        state = Unrealized;
                    }
                }
                synchronized (lock) {
                    // The target is made equal to the resulting state, so no transition stays
                    // pending.
                    targetState = state;
                }
                postEvent(new DeallocateEvent(AbstractPlayer.this, previous, getState(), getTargetState(), getMediaTime()));
            }
        });
        // Managed controllers are deallocated afterwards, on the caller's thread.
        for (int i = 0; i < managed.size(); i++)
            ((Controller) managed.elementAt(i)).deallocate();
    }

    public void close() {
        synchronized (lock) {
            if (closed)
                return;
            // closed is set later, on the worker, so transitions queued before the close still
            // run; aborting makes a start in progress undo itself.
            aborting = true;
            lock.notifyAll();
        }
        runAndWait(new Runnable() {
            public void run() {
                // Stopped with abort and stopTimeChange both true, as nothing will resume.
                if (getState() == Started)
                    stopPresentation(true, true);
                try {
                    doPlayerClose();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                synchronized (lock) {
                    // Set before the controls are disposed and the event posted; from here the
                    // calls that check closed return at once.
                    closed = true;
                    state = Unrealized;
                    targetState = Unrealized;
                }
                // Only controls implementing AbstractControl are disposed; a failure is printed
                // and the rest are still disposed.
                for (int i = 0; i < controls.size(); i++) {
                    Object control = controls.elementAt(i);
                    if (control instanceof AbstractControl) {
                        try {
                            ((AbstractControl) control).dispose();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
                postEvent(new ControllerClosedEvent(AbstractPlayer.this));
            }
        });
        // Managed controllers are closed and forgotten before the listener manager is disposed.
        for (int i = 0; i < managed.size(); i++)
            ((Controller) managed.elementAt(i)).close();
        managed.removeAllElements();
        doDisposeListenerManager(listeners);
    }

    public Time getStartLatency() {
        // Below Realized the latency is refused; getDuration has no such check.
        if (getState() < Realized)
            throw new NotRealizedError("Cannot get start latency of an unrealized player");
        return getPlayerStartLatency();
    }

    public Time getDuration() {
        return getPlayerDuration();
    }

    // ---- events ----

    public void addControllerListener(ControllerListener listener) {
        listeners.addListener(listener);
    }

    public void removeControllerListener(ControllerListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Queues the event for the controller listeners.
     */
    public void postEvent(ControllerEvent event) {
        // Only errors posted from the worker count, since those are the ones a running
        // transition's failed() must not repeat.
        if (event instanceof ControllerErrorEvent && onWorker()) {
            synchronized (lock) {
                errorPosted = true;
            }
        }
        listeners.call(new EventAction(event));
    }

    /**
     * Posts an event whose cause lies outside the player, e.g. in the playback engine.
     */
    public void postExternalEvent(ControllerEvent event) {
        postEvent(event);
    }

    // ---- engine callbacks ----

    /**
     * The engine started playback without being asked by this player.
     */
    public void started() {
        // On the worker the player is inside its own transition, which sets the state and posts
        // the event itself.
        if (onWorker())
            return;
        Time media;
        Time base = timeBase.getTime();
        synchronized (lock) {
            // Accepted only from a settled Prefetched state; a start or other transition in
            // progress has a different target.
            if (state != Prefetched || targetState != Prefetched)
                return;
            state = Started;
            targetState = Started;
            // The clock runs from the frozen media time as of the base time read above.
            anchor(base.getNanoseconds(), frozenMedia);
            media = new Time(frozenMedia);
        }
        postEvent(new StartEvent(this, Prefetched, Started, Started, media, base));
    }

    /**
     * The engine stopped playback without being asked by this player.
     */
    public void stopped() {
        // On the worker the stop comes from this player's own transition, which reports it.
        if (onWorker())
            return;
        Time media = ended();
        if (media != null)
            postEvent(new StopEvent(this, Started, Prefetched, Prefetched, media));
    }

    public void endOfMedia() {
        // Accepted on any thread; ended() ignores it unless the player is settled in Started.
        Time media = ended();
        if (media != null)
            postEvent(new EndOfMediaEvent(this, Started, Prefetched, Prefetched, media));
    }

    public void starved() {
        Time media = ended();
        if (media != null)
            postEvent(new DataStarvedEvent(this, Started, Prefetched, Prefetched, media));
    }

    /**
     * Leaves Started after the presentation ended by itself; null if it was not started.
     */
    private Time ended() {
        // Read before taking the lock, while the clock may still run, and frozen at that value.
        long media = getMediaNanoseconds();
        synchronized (lock) {
            // A stop already asked for (target no longer Started) is left to that stop, which
            // posts its own event.
            if (state != Started || targetState != Started)
                return null;
            frozenMedia = media;
            state = Prefetched;
            targetState = Prefetched;
            if (stopTask != null) {
                stopTask.cancel();
                stopTask = null;
            }
            return new Time(media);
        }
    }

    /**
     * The presentation reached the stop time; posts StopAtTimeEvent and clears the stop time.
     */
    public void stopAtTime() {
        stopAtTime(false);
    }

    /**
     * true comes from the stop task, and the player stops the engine itself; false means the
     * engine already stopped and only the clock is frozen.
     */
    private void stopAtTime(final boolean stopPresentation) {
        synchronized (lock) {
            if (state != Started || targetState != Started)
                return;
            // Lowering the target at once makes a repeated report return above and makes ended()
            // ignore the engine's own stop.
            targetState = Prefetched;
        }
        // not waited for: the engine reports this holding its own locks
        schedule(new Runnable() {
            public void run() {
                // A stop or close queued ahead may already have left Started; then nothing is
                // posted.
                if (getState() != Started)
                    return;
                if (stopPresentation) {
                    stopPresentation(false, true);
                } else {
                    long media = getMediaNanoseconds();
                    synchronized (lock) {
                        frozenMedia = media;
                        state = Prefetched;
                    }
                }
                synchronized (lock) {
                    stopTime = RESET;
                }
                postEvent(new StopAtTimeEvent(AbstractPlayer.this, Started, Prefetched, Prefetched, getMediaTime()));
            }
        });
    }

    public void rateChanged(float newRate) {
        // Base and media time are read under the old rate so the new anchor continues without a
        // jump: at media 8 s, going from 1.0 to 2.0 anchors at 8 s, and 1 s of base later media
        // time is 10 s.
        long base = timeBase.getNanoseconds();
        long media = getMediaNanoseconds();
        synchronized (lock) {
            // A repeated report of the same rate posts nothing.
            if (newRate == rate)
                return;
            rate = newRate;
            if (state == Started)
                anchor(base, media);
        }
        postEvent(new RateChangeEvent(this, newRate));
    }

    /**
     * The engine reports the duration of what it plays; a change is posted.
     */
    public void updateDuration(long nanoseconds) {
        synchronized (lock) {
            if (nanoseconds == duration)
                return;
            duration = nanoseconds;
        }
        postEvent(new DurationUpdateEvent(this, new Time(nanoseconds)));
    }

    /**
     * The engine reports its media position, e.g. at a mark; a move is posted.
     */
    public void positionChanged(long nanoseconds) {
        long base = timeBase.getNanoseconds();
        synchronized (lock) {
            // Started, the clock is re-anchored at the reported position as of now and the move is
            // always posted; stopped, an unchanged frozen value posts nothing.
            if (state == Started) {
                anchor(base, nanoseconds);
            } else {
                if (frozenMedia == nanoseconds)
                    return;
                frozenMedia = nanoseconds;
            }
        }
        postEvent(new MediaTimeSetEvent(this, new Time(nanoseconds)));
    }

    // ---- resources ----

    /**
     * Has this player told (resourceWithdrawn, resourceAvailable) when its AV decoder is taken by
     * another player or free again.
     */
    public void addAVResourceListener() {
        synchronized (lock) {
            if (avListener == null) {
                avListener = new ResourceListener() {
                    public void resourceWithdrawn(Resource resource, CoreAppContext context) {
                        AbstractPlayer.this.resourceWithdrawn(resource, context);
                    }

                    public void resourceAvailable(Resource resource, CoreAppContext context) {
                        AbstractPlayer.this.resourceAvailable(resource, context);
                    }
                };
            }
        }
        // Registered in the calling context; the ResourceManager drops any earlier registration of
        // this player for the decoder first.
        resourceManager.addResourceListener(this, Resource.AV_DECODER, avListener);
    }

    public void removeAVResourceListener() {
        resourceManager.removeResourceListener(this, Resource.AV_DECODER);
    }

    // ---- controls ----

    public void addControl(Object control) {
        synchronized (controls) {
            // A control equal to one already held is ignored.
            if (!controls.contains(control))
                controls.addElement(control);
        }
    }

    /**
     * Sets the gain control; it is also one of the controls.
     */
    public void setGainControl(javax.media.GainControl gain) {
        synchronized (controls) {
            // The previous gain control leaves the list only when replaced by a different one;
            // null removes it and sets none.
            if (gainControl != null && gainControl != gain)
                controls.removeElement(gainControl);
            gainControl = gain;
            if (gain != null && !controls.contains(gain))
                controls.addElement(gain);
        }
    }

    public javax.media.GainControl getGainControl() {
        return gainControl;
    }

    public Control[] getControls() {
        synchronized (controls) {
            // Copied under the controls monitor, so later changes do not touch the returned array.
            Control[] result = new Control[controls.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = (Control) controls.elementAt(i);
            return result;
        }
    }

    /**
     * Returns the control that is an instance of the named class or interface, or null.
     */
    public Control getControl(String forName) {
        Class type;
        try {
            // Resolved with this class's loader; an unknown name gives null.
            type = Class.forName(forName);
        } catch (ClassNotFoundException e) {
            return null;
        }
        synchronized (controls) {
            for (int i = 0; i < controls.size(); i++) {
                // The first matching control in insertion order wins.
                if (type.isInstance(controls.elementAt(i)))
                    return (Control) controls.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Video is presented on the video plane, not in a component, so there is none.
     */
    public Component getVisualComponent() {
        return null;
    }

    /**
     * The player has no control panel.
     */
    public Component getControlPanelComponent() {
        return null;
    }

    // ---- source ----

    public DataSource getSource() {
        return source;
    }

    /**
     * Subclasses check that they can play the source.
     */
    public void setSource(DataSource source) throws IncompatibleSourceException {
        if (source == null)
            throw new IncompatibleSourceException();
        this.source = source;
    }

    // ---- clock ----

    private void anchor(long base, long media) {
        // Also sets frozenMedia, so a stop or read right after anchoring sees the anchor's media
        // time.
        anchorBase = base;
        anchorMedia = media;
        frozenMedia = media;
    }

    public TimeBase getTimeBase() {
        synchronized (lock) {
            if (state < Realized)
                throw new NotRealizedError("Cannot get the time base of an unrealized player");
            return timeBase;
        }
    }

    public void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException {
        setTimeBase(master, true);
    }

    /**
     * Sets the time base. With check, the JMF rules apply, and a player that runs on its own
     * time base (set without check) refuses any other.
     */
    public void setTimeBase(TimeBase master, boolean check) throws IncompatibleTimeBaseException {
        synchronized (lock) {
            // With check, null falls back to the own time base if one was fixed, else the system
            // time base; once an own base is set any other is refused.
            if (check) {
                if (state < Realized)
                    throw new NotRealizedError("Cannot set the time base of an unrealized player");
                if (state == Started)
                    throw new ClockStartedError("Cannot set the time base of a started player");
                if (master == null)
                    master = (ownTimeBase != null) ? ownTimeBase : Manager.getSystemTimeBase();
                if (ownTimeBase != null && master != ownTimeBase)
                    throw new IncompatibleTimeBaseException();
            } else {
                if (master == null)
                    master = Manager.getSystemTimeBase();
                // Without check no state is required, and the base becomes the player's own.
                ownTimeBase = master;
            }
        }
        // Media time is read on the old base and the new base's time read too, so re-anchoring
        // keeps media time continuous across the switch.
        long media = getMediaNanoseconds();
        long base = master.getNanoseconds();
        synchronized (lock) {
            timeBase = master;
            if (state == Started)
                anchor(base, media);
        }
    }

    public void setMediaTime(final Time now) {
        // Stopped, only the frozen value and the engine change; started, restart stops, seeks and
        // starts again at the current rate.
        if (getState() != Started) {
            synchronized (lock) {
                frozenMedia = now.getNanoseconds();
            }
            doPlayerSetMediaTime(now);
        } else {
            restart(now, getRate());
        }
        // The event and the managed controllers follow either way.
        postEvent(new MediaTimeSetEvent(this, now));
        for (int i = 0; i < managed.size(); i++)
            ((Controller) managed.elementAt(i)).setMediaTime(now);
        // The stop task was timed from the old position, so it is scheduled again from the new
        // media time.
        if (getState() == Started && getStopTime() != RESET)
            doSetStopTime(getStopTime());
    }

    public Time getMediaTime() {
        return new Time(getMediaNanoseconds());
    }

    public long getMediaNanoseconds() {
        TimeBase base;
        synchronized (lock) {
            // The state is checked again after reading the time base outside the lock; if it left
            // Started meanwhile, the frozen value is returned.
            if (state != Started)
                return frozenMedia;
            base = timeBase;
        }
        long now = base.getNanoseconds();
        synchronized (lock) {
            if (state != Started)
                return frozenMedia;
            // Anchored at base 100 s and media 5 s with rate 2.0, at base 103 s this gives 5 + 3 ×
            // 2 = 11 s.
            return anchorMedia + (long) ((now - anchorBase) * rate);
        }
    }

    public Time getSyncTime() {
        return getMediaTime();
    }

    public Time mapToTimeBase(Time t) throws ClockStoppedException {
        synchronized (lock) {
            if (state != Started)
                throw new ClockStoppedException();
            // A zero rate keeps media time still, so every time maps to the anchor's base time;
            // otherwise media 11 s with the anchor above maps to 100 + (11 − 5) / 2 = 103 s.
            if (rate == 0.0f)
                return new Time(anchorBase);
            return new Time(anchorBase + (long) ((t.getNanoseconds() - anchorMedia) / rate));
        }
    }

    public float getRate() {
        synchronized (lock) {
            return rate;
        }
    }

    /**
     * Returns the rate actually set. Started, the player restarts from its current media time at
     * the new rate.
     */
    public float setRate(float factor) {
        float old = getRate();
        float actual;
        // Started, the engine applies the rate and the player restarts at it; stopped, only the
        // rate the engine would accept is stored. An unchanged result posts nothing and leaves
        // managed controllers alone.
        if (getState() == Started) {
            actual = doPlayerSetRate(factor);
            if (actual == old)
                return actual;
            restart(null, actual);
        } else {
            actual = doPlayerCheckRate(factor);
            if (actual == old)
                return actual;
            synchronized (lock) {
                rate = actual;
            }
        }
        postEvent(new RateChangeEvent(this, actual));
        // Managed controllers get the rate this player actually took, not the one asked for.
        for (int i = 0; i < managed.size(); i++)
            ((Controller) managed.elementAt(i)).setRate(actual);
        return actual;
    }

    /**
     * On the player's thread: stops, takes the media time and rate, and starts again. Without a
     * media time (a rate change) the presentation resumes where it stopped.
     */
    private void restart(final Time media, final float newRate) {
        runAndWait(new Runnable() {
            public void run() {
                // The player may have stopped between the caller's check and this job; then the
                // values are only stored.
                if (getState() != Started) {
                    synchronized (lock) {
                        rate = newRate;
                    }
                    if (media != null)
                        doPlayerSetMediaTime(media);
                    return;
                }
                try {
                    doPlayerStop(false, false);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // For a rate change the media time is read while state is still Started, so it is
                // the live value at the stop.
                Time from = (media != null) ? media : getMediaTime();
                synchronized (lock) {
                    frozenMedia = from.getNanoseconds();
                    rate = newRate;
                    // Prefetched during the restart, so a media time read in between returns the
                    // frozen value.
                    state = Prefetched;
                    aborting = false;
                }
                if (media != null)
                    doPlayerSetMediaTime(media);
                Time at = timeBase.getTime();
                boolean ok = false;
                try {
                    ok = doPlayerSyncStart(at);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                synchronized (lock) {
                    // On success the clock is anchored at the new start time and the resumed media
                    // time; on failure the player stays Prefetched and a StopEvent reports where
                    // it stopped.
                    if (ok) {
                        state = Started;
                        anchor(at.getNanoseconds(), from.getNanoseconds());
                    } else {
                        targetState = Prefetched;
                    }
                }
                if (!ok)
                    postEvent(new StopEvent(AbstractPlayer.this, Started, Prefetched, Prefetched, from));
            }
        });
    }

    public void setStopTime(Time t) {
        synchronized (lock) {
            if (state < Realized)
                throw new NotRealizedError("Cannot set the stop time of an unrealized player");
            // While started a stop time can be cleared, but not replaced by another.
            if (state == Started && stopTime != RESET && t != RESET)
                throw new StopTimeSetError("Stop time already set on a started player");
            // The same object or the same nanoseconds post nothing.
            if (t == stopTime || (t != RESET && stopTime != RESET && t.getNanoseconds() == stopTime.getNanoseconds()))
                return;
            stopTime = t;
        }
        postEvent(new StopTimeChangeEvent(this, t));
        // Arms the stop task when started; stopped, it only cancels any pending task.
        doSetStopTime(t);
        for (int i = 0; i < managed.size(); i++)
            ((Controller) managed.elementAt(i)).setStopTime(t);
    }

    public Time getStopTime() {
        synchronized (lock) {
            return stopTime;
        }
    }

    // ---- managed controllers ----

    public void addController(Controller controller) throws IncompatibleTimeBaseException {
        synchronized (lock) {
            // Adding needs a realized player that is not started.
            if (state < Realized)
                throw new NotRealizedError("Cannot add a controller to an unrealized player");
            if (state == Started)
                throw new ClockStartedError("Cannot add a controller to a started player");
        }
        // Adding itself or a controller already managed does nothing.
        if (controller == this || managed.contains(controller))
            return;
        if (!doPlayerCheckCompatible(controller))
            throw new IncompatibleTimeBaseException();
        // The controller takes this player's time base and may refuse it by throwing; then it is
        // not added.
        controller.setTimeBase(getTimeBase());
        managed.addElement(controller);
    }

    public void removeController(Controller controller) {
        synchronized (lock) {
            if (state < Realized)
                throw new NotRealizedError("Cannot remove a controller from an unrealized player");
            if (state == Started)
                throw new ClockStartedError("Cannot remove a controller from a started player");
        }
        // A removed controller gets null, which JMF treats as its default time base; a refusal is
        // printed.
        if (managed.removeElement(controller)) {
            try {
                controller.setTimeBase(null);
            } catch (IncompatibleTimeBaseException e) {
                e.printStackTrace();
            }
        }
    }

    private void startManaged(Time at) {
        for (int i = 0; i < managed.size(); i++) {
            Controller c = (Controller) managed.elementAt(i);
            // Only managed controllers already Prefetched start; others are left as they are.
            if (c.getState() == Prefetched)
                c.syncStart(at);
        }
    }

    private void stopManaged() {
        // Runs after this player's stop job has finished.
        for (int i = 0; i < managed.size(); i++)
            ((Controller) managed.elementAt(i)).stop();
    }
}
