package javax.tv.util;

import com.draratro.gemstack.core.CoreAppContext;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules timer specs. getTimer gives the system timer, which runs the listeners on one
 * daemon thread of the system context.
 */
public abstract class TVTimer
{
    private static TVTimer timer = null;

    public TVTimer() {
    }

    /**
     * Synchronized so concurrent first calls check and set timer one at a time.
     */
    public static synchronized TVTimer getTimer() {
        if (timer == null) {
            // the timer thread is the stack's, whoever asks first
            CoreAppContext.systemContext.runInContext(new Runnable() {
                public void run() {
                    timer = new SystemTimer();
                }
            });
        }
        return timer;
    }

    public abstract TVTimerSpec scheduleTimerSpec(TVTimerSpec spec) throws TVTimerScheduleFailedException;

    public abstract void deschedule(TVTimerSpec spec);

    private static class SystemTimer extends TVTimer
    {
        /**
         * A daemon thread, so a pending timer does not keep the VM alive.
         */
        private Timer thread = new Timer("TVTimer", true);
        /**
         * Maps each scheduled spec to its current task, so deschedule can cancel it.
         */
        private Hashtable tasks = new Hashtable();

        /**
         * Scheduling a spec that is already scheduled replaces its old schedule. A repeating spec
         * needs a time above 0.
         */
        public synchronized TVTimerSpec scheduleTimerSpec(final TVTimerSpec spec) throws TVTimerScheduleFailedException {
            long time = spec.getTime();
            // Absolute times are wall-clock milliseconds; e.g. time = now + 500 gives a delay of
            // 500.
            long delay = spec.isAbsolute() ? time - System.currentTimeMillis() : time;
            // A time already passed fires at once rather than failing.
            if (delay < 0) {
                delay = 0;
            }
            // java.util.Timer rejects a period of 0 or less, so the spec is refused here first.
            if (spec.isRepeat() && time <= 0) {
                throw new TVTimerScheduleFailedException("repeat time " + time);
            }
            // Runs only after the checks, so a refused spec keeps its old schedule.
            deschedule(spec);

            TimerTask task = new TimerTask() {
                public void run() {
                    // Repeating tasks stay in the map until descheduled.
                    if (!spec.isRepeat()) {
                        synchronized (SystemTimer.this) {
                            // Removes only its own entry, so the newer task of a rescheduled spec
                            // stays.
                            if (tasks.get(spec) == this) {
                                tasks.remove(spec);
                            }
                        }
                    }
                    try {
                        spec.notifyListeners(SystemTimer.this);
                    } catch (Throwable e) {
                        // one failing listener must not end the timer thread
                        e.printStackTrace();
                    }
                }
            };
            if (!spec.isRepeat()) {
                thread.schedule(task, delay);
            } else if (spec.isRegular()) {
                thread.scheduleAtFixedRate(task, delay, time);
            } else {
                thread.schedule(task, delay, time);
            }
            tasks.put(spec, task);
            return spec;
        }

        public synchronized void deschedule(TVTimerSpec spec) {
            TimerTask task = (TimerTask)tasks.remove(spec);
            if (task != null) {
                task.cancel();
            }
        }
    }
}
