/*
 * Checks the Status singleton: set changes the value silently, send changes it and notifies
 * listeners, and a removed listener is not notified. The starting value is saved and restored in
 * finally.
 */
package com.draratro.bdjstack.org.bluray.bdplus;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bluray.bdplus.Status;
import org.bluray.bdplus.StatusListener;
import org.junit.jupiter.api.Test;

class StatusImplTest {

    @Test
    void setGetAndSendReachListener() throws Exception {
        Status status = Status.getInstance();
        int old = status.get();
        BlockingQueue<Integer> received = new ArrayBlockingQueue<Integer>(4);
        StatusListener l = received::add;
        status.addListener(l);
        try {
            status.set(0x11);
            assertEquals(0x11, status.get());
            // 200 ms of silence shows that set does not notify listeners.
            assertNull(received.poll(200, TimeUnit.MILLISECONDS));

            status.send(0x22);
            assertEquals(Integer.valueOf(0x22), received.poll(5, TimeUnit.SECONDS));
            assertEquals(0x22, status.get());

            status.removeListener(l);
            status.send(0x33);
            // After removal the send must not reach the queue.
            assertNull(received.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            // Removed again here, so the listener is gone even if an assertion above failed.
            status.removeListener(l);
            status.set(old);
        }
    }
}
