package com.draratro.mhpstack.mhpsupport.listener;

import com.draratro.gemstack.core.CoreAppContext;

import java.util.Vector;

/**
 * Calls listeners asynchronously. call() queues the action and returns; a dispatch thread then
 * runs the action for every listener registered at the time of the call (and still registered),
 * in the order of registration, each within the context the listener was added in. Actions are
 * dispatched in the order they were queued. The dispatch thread ends when it has been idle for a
 * while and is started again by the next call.
 */
public class ListenerManager
{
    /**
     * Milliseconds the dispatch thread waits with an empty queue before it ends; the next call()
     * starts a new one.
     */
    private static final long IDLE_TIME = 5000;

    private final String name;
    private final boolean unique;
    private final int priority;
    private final Vector listeners = new Vector();
    private final Vector queue = new Vector();
    /**
     * Null while no dispatch thread runs.
     */
    private Thread dispatcher = null;
    private boolean disposed = false;

    private static class Entry
    {
        final Object listener;
        final CoreAppContext context;

        Entry(Object listener, CoreAppContext context) {
            this.listener = listener;
            this.context = context;
        }
    }

    private static class Call
    {
        final Action action;
        final Entry[] entries;

        Call(Action action, Entry[] entries) {
            this.action = action;
            this.entries = entries;
        }
    }

    /**
     * @param unique   true if a listener is registered at most once (adding it again does nothing)
     * @param priority priority of the dispatch thread, 0 (lowest) to 31 (highest)
     */
    public ListenerManager(boolean unique, int priority) {
        this("ListenerManager", unique, priority);
    }

    public ListenerManager(String name, boolean unique, int priority) {
        this.name = name;
        this.unique = unique;
        this.priority = priority;
    }

    /**
     * The listener is called in the context of the caller.
     */
    public void addListener(Object listener) {
        addListener(listener, CoreAppContext.getContext());
    }

    public synchronized void addListener(Object listener, CoreAppContext context) {
        // Listeners are matched by identity (==), not equals().
        if (unique && indexOf(listener) != -1)
            return;
        listeners.addElement(new Entry(listener, context));
    }

    /**
     * Removes one registration of the listener.
     */
    public synchronized void removeListener(Object listener) {
        int i = indexOf(listener);
        if (i != -1)
            listeners.removeElementAt(i);
    }

    public synchronized int size() {
        return listeners.size();
    }

    public synchronized void call(Action action) {
        if (disposed || listeners.isEmpty())
            return;
        // Snapshot of the registrations now, so listeners added later do not get this action.
        Entry[] entries = new Entry[listeners.size()];
        listeners.copyInto(entries);
        queue.addElement(new Call(action, entries));
        if (dispatcher == null) {
            // the dispatch thread is the stack's, whoever made the first call
            CoreAppContext.systemContext.runInContext(new Runnable() {
                public void run() {
                    dispatcher = new Thread(new Runnable() {
                        public void run() {
                            dispatch();
                        }
                    }, name);
                }
            });
            dispatcher.setDaemon(true);
            // Maps 0..31 onto Java thread priorities with integer division, clamping values
            // outside that range: 0 gives 1, 16 gives 1 + 16*9/31 = 5, and 31 gives 10.
            dispatcher.setPriority(Thread.MIN_PRIORITY
                    + Math.max(0, Math.min(31, priority)) * (Thread.MAX_PRIORITY - Thread.MIN_PRIORITY) / 31);
            dispatcher.start();
        }
        notifyAll();
    }

    /**
     * Accepts no more calls and drops the listeners once the actions already queued are done.
     */
    public synchronized void dispose() {
        disposed = true;
        // With no dispatch thread the queue is empty, so listeners can go now; otherwise next()
        // drops them once the queue drains.
        if (dispatcher == null)
            listeners.removeAllElements();
        notifyAll();
    }

    private int indexOf(Object listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (((Entry) listeners.elementAt(i)).listener == listener)
                return i;
        }
        return -1;
    }

    /**
     * Entries compare by identity, so a listener removed and added again after the call was queued
     * counts as a new registration.
     */
    private synchronized boolean isRegistered(Entry entry) {
        return listeners.contains(entry);
    }

    private synchronized Call next() {
        // Idle time counts from entering next(), so early wakeups shorten the remaining wait
        // instead of restarting it.
        long idleSince = System.currentTimeMillis();
        while (queue.isEmpty()) {
            long left = IDLE_TIME - (System.currentTimeMillis() - idleSince);
            if (disposed || left <= 0) {
                // Cleared under the lock, so a later call() starts a new thread instead of queuing
                // for one that is ending.
                dispatcher = null;
                if (disposed)
                    listeners.removeAllElements();
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // keep dispatching until idle
            }
        }
        return (Call) queue.remove(0);
    }

    private void dispatch() {
        Call call;
        while ((call = next()) != null) {
            for (int i = 0; i < call.entries.length; i++) {
                final Entry entry = call.entries[i];
                final Action action = call.action;
                // Skips registrations removed after the call was queued.
                if (!isRegistered(entry))
                    continue;
                Runnable task = new Runnable() {
                    public void run() {
                        action.doIt(entry.listener);
                    }
                };
                try {
                    // With no context the action runs on the dispatch thread itself.
                    if (entry.context != null)
                        entry.context.runInContext(task);
                    else
                        task.run();
                } catch (Throwable t) {
                    // One failing listener stops neither the others nor the dispatch thread.
                    t.printStackTrace();
                }
            }
        }
    }
}
