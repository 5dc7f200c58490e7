package javax.tv.util;

import java.util.Vector;

/**
 * When and how often a timer goes off: a delay or an absolute time in milliseconds, once or
 * repeating. A new spec is absolute, regular and not repeating, at time 0.
 */
public class TVTimerSpec
{
    private boolean absolute = true;
    private boolean repeat = false;
    private boolean regular = true;
    private long time = 0;
    /**
     * Each listener is held once; adding a duplicate is ignored.
     */
    private Vector listeners = new Vector();

    public TVTimerSpec() {
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public void setRegular(boolean regular) {
        this.regular = regular;
    }

    public boolean isRegular() {
        return regular;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /**
     * For a repeating spec this is also the period in milliseconds.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void addTVTimerWentOffListener(TVTimerWentOffListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    /**
     * Tells every listener that the timer went off for this spec.
     */
    public void notifyListeners(TVTimer source) {
        // Copied first, so a listener added during notification waits for the next firing.
        Object[] list = listeners.toArray();
        TVTimerWentOffEvent event = new TVTimerWentOffEvent(source, this);
        // A listener that throws ends this round; the system timer catches and prints it.
        for (int i = 0; i < list.length; i++) {
            ((TVTimerWentOffListener)list[i]).timerWentOff(event);
        }
    }
}
