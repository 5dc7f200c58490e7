/*
 * Starts the service stack once through another test class's helpers and registers a service
 * component listener. It then starts another title on the first service context and expects the
 * listener to be called with false within ten seconds.
 */
package com.draratro.bdjstack.javax.tv.service.navigation;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.gemstack.javax.tv.service.selection.ServiceContextImplTest;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextFactory;

import org.havi.ui.TestApps;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The listeners of service component updates hear of a title change the title context makes. */
class ServiceComponentManagerTest {
    /**
     * The stack is started once before, and stopped once after, all tests of the class.
     */
    @BeforeAll
    static void startStack() {
        ServiceContextImplTest.startStack();
    }

    @AfterAll
    static void stopStack() {
        ServiceContextImplTest.stopStack();
    }

    @Test
    void aTitleChangeIsAComponentUpdate() throws Exception {
        LinkedBlockingQueue<Boolean> updates = new LinkedBlockingQueue<>();
        ServiceComponentListener listener = updates::add;
        ServiceComponentManager.getInstance().registerListener(listener);

        // Runs with a SelectPermission granted, so the title change on the first service context
        // is permitted.
        TestApps.granted(() -> ServiceContextImplTest.startOtherTitle(ServiceContextFactory.getInstance().getServiceContexts()[0]),
                         new SelectPermission("*", "own"));
        // The title change must reach the listener as an update carrying false.
        assertEquals(Boolean.FALSE, updates.poll(10, TimeUnit.SECONDS));
        assertNotNull(listener); // the manager holds its listeners weakly: keep this one alive until here
    }
}
