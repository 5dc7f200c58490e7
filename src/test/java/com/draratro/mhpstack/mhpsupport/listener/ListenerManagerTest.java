/*
 * Checks that ListenerManager.call queues an action and returns at once. Each action then runs for
 * the listeners in the order the calls and listeners came, inside the context each listener was
 * added in. Listener "a" joins from an application context and "b" from the system context. b is
 * removed once the first two actions have reached both listeners.
 */
package com.draratro.mhpstack.mhpsupport.listener;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ListenerManagerTest {

    /** call() returns at once; actions reach listeners in order, each in its listener's context. */
    @Test
    void dispatchesAsynchronouslyInOrderAndContext() throws Exception {
        final CoreAppContext app = new CoreAppContext(new CoreAppId(0x7fff0001, 0x4001), null, null);
        final ListenerManager lm = new ListenerManager(false, 18);
        // A Vector, because actions add to it from the dispatch side while the test thread reads
        // it.
        final List seen = new Vector();
        final CountDownLatch gate = new CountDownLatch(1);
        // Five deliveries in all: actions 1 and 2 reach both listeners, and action 3 reaches only
        // a.
        final CountDownLatch done = new CountDownLatch(5);
        app.runInContext(() -> lm.addListener("a"));
        lm.addListener("b", CoreAppContext.systemContext);

        class Record implements Action {
            final int n;
            Record(int n) { this.n = n; }
            public void doIt(Object listener) {
                try { gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                seen.add(n + listener.toString() + (CoreAppContext.getContext() == app ? "@app" : "@sys"));
                done.countDown();
            }
        }
        lm.call(new Record(1));
        lm.call(new Record(2));
        // Every action blocks on the gate, so an empty list here shows that call() ran none of
        // them itself.
        assertTrue(seen.isEmpty(), "call() must not wait for the listeners");
        gate.countDown();
        // Waits until four deliveries are done, so removing b cannot overtake actions 1 and 2.
        for (int i = 0; i < 500 && done.getCount() > 1; i++)
            Thread.sleep(10);
        lm.removeListener("b");
        lm.call(new Record(3));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Gives any extra delivery, such as action 3 reaching b, time to appear in the list.
        Thread.sleep(50);
        assertEquals(Arrays.asList("1a@app", "1b@sys", "2a@app", "2b@sys", "3a@app"), seen);
        lm.dispose();
    }
}
