package com.draratro.gemstack.core;

import java.security.ProtectionDomain;
import java.util.Vector;

/**
 * The context an application runs in. A thread belongs to the context it was started in (threads
 * inherit the context of the thread that creates them); threads that never entered an application
 * context belong to the system context.
 */
public class CoreAppContext
{
    /** The context of the stack's own threads. */
    public static CoreAppContext systemContext = new CoreAppContext(new CoreAppId(0, 0), null, null);

    /**
     * Inheritable, so a new thread starts with the context of the thread that creates it; unset
     * means the system context.
     */
    private static final InheritableThreadLocal current = new InheritableThreadLocal();

    private final CoreAppId id;
    private final ProtectionDomain domain;
    private final Object ixcClassLoader;
    private final Object appKey = new Object();
    private final Vector cleanups = new Vector();
    int state = CoreAppState.STARTED;

    public CoreAppContext(CoreAppId id, ProtectionDomain domain, Object ixcClassLoader) {
        this.id = id;
        this.domain = domain;
        this.ixcClassLoader = ixcClassLoader;
    }

    /**
     * Returns the context of the calling thread.
     */
    public static CoreAppContext getContext() {
        CoreAppContext context = (CoreAppContext) current.get();
        return (context != null) ? context : systemContext;
    }

    /**
     * Runs the task on the calling thread within this context; threads it starts stay in it.
     */
    public void runInContext(Runnable task) {
        Object previous = current.get();
        // The previous value is restored in finally, so nested calls unwind to the right context
        // even when the task throws.
        current.set(this);
        try {
            task.run();
        } finally {
            current.set(previous);
        }
    }

    public CoreAppId getCoreAppId() {
        return id;
    }

    public ProtectionDomain getProtectionDomain() {
        return domain;
    }

    public Object getIxcClassLoader() {
        return ixcClassLoader;
    }

    /**
     * The key under which this context holds resources.
     */
    public Object getAppKey() {
        return appKey;
    }

    /**
     * Registers a task run when the application of this context is destroyed.
     */
    public void addCleanup(Runnable task) {
        // Vector is synchronized, so tasks may be added from any thread.
        cleanups.addElement(task);
    }

    void cleanup() {
        Object[] tasks;
        // Copied and cleared under the lock, so each task runs once; tasks added while the copy
        // runs wait for a later cleanup.
        synchronized (cleanups) {
            tasks = cleanups.toArray();
            cleanups.removeAllElements();
        }
        for (int i = 0; i < tasks.length; i++) {
            // Each task runs in this context, and one that throws does not stop the rest.
            try {
                runInContext((Runnable) tasks[i]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public String toString() {
        return "CoreAppContext[" + id + "]";
    }
}
