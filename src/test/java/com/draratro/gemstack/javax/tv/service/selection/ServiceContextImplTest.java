/*
 * Drives the factory's first service context, which is also a TitleContext, through start, stop,
 * select and refused calls. A listener queues every ServiceContextEvent, and next reads them one
 * at a time. The stack is started once for the class and its playback engine stopped at the end,
 * while each test adds the listener before it runs and removes it after. startOtherTitle picks
 * whichever of titles 1 and 2 PSR 4 does not hold, so each start changes title. playing tells
 * presentation from a halt by whether the engine's media time moves.
 */
package com.draratro.gemstack.javax.tv.service.selection;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine;
import com.draratro.bdjstack.system.BDJModule;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.SelectionFailedEvent;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.havi.ui.TestApps;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Title selection through the title context, as an application granted select permission uses it
 * under the stack's policy.
 */
public class ServiceContextImplTest {
    /**
     * Select permission for every service with the "own" action, handed to TestApps.granted by the
     * tests that start or select titles.
     */
    private static final SelectPermission SELECT = new SelectPermission("*", "own");
    /**
     * The context fills this on its own threads, so the test thread can wait for each event in
     * turn.
     */
    private final LinkedBlockingQueue<ServiceContextEvent> events = new LinkedBlockingQueue<>();
    private final ServiceContextListener listener = events::add;
    private ServiceContext context;

    @BeforeAll
    public static void startStack() {
        BDJModule.getInstance().start();
    }

    @AfterAll
    public static void stopStack() {
        // Halts the engine singleton so no playback runs on after the class's tests.
        PlaybackControlEngine.getInstance().stop(true);
    }

    @BeforeEach
    void listen() {
        // Every test drives this same context, so the current title carries over from one test to
        // the next.
        context = ServiceContextFactory.getInstance().getServiceContexts()[0];
        context.addListener(listener);
    }

    @AfterEach
    void unlisten() {
        // Each test instance has its own queue; without removal, the context would keep adding
        // events to the queues of finished tests.
        context.removeListener(listener);
    }

    /** Starts the sample disc's title 1 or 2, whichever is not current; returns its service. */
    public static Service startOtherTitle(ServiceContext context) throws Exception {
        // PSR 4 holds the current title number, as the first test checks. Title 2 is chosen when
        // it holds 1; title 1 for any other value.
        int title = RegisterAccess.getInstance().getPSR(4) == 1 ? 2 : 1;
        // The service of a title is a Title, which TitleContext.start takes.
        Service service = SIManager.createInstance().getService(new BDLocator(null, title, -1));
        ((TitleContext) context).start((Title) service, false);
        return service;
    }

    /** Whether the device's position moves. */
    private static boolean playing() throws InterruptedException {
        // Media time is read 50 ms apart, and any change counts as playing, so a stopped engine
        // gives false.
        long at = PlaybackControlEngine.getInstance().getMediaNanoseconds();
        Thread.sleep(50);
        return PlaybackControlEngine.getInstance().getMediaNanoseconds() != at;
    }

    private ServiceContextEvent next() throws InterruptedException {
        // Returns null after ten seconds without an event, which then fails assertInstanceOf or
        // the getReason call on the cast.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void aStartedTitleIsPresentedUntilStoppedAndAgainWhenSelected() throws Exception {
        TestApps.granted(() -> {
            Service service = startOtherTitle(context);
            assertInstanceOf(NormalContentEvent.class, next());
            assertEquals(((BDLocator) service.getLocator()).getTitleNumber(), RegisterAccess.getInstance().getPSR(4));
            assertEquals(service, context.getService());

            // Stopping reports USER_STOP and leaves the context with no service.
            context.stop();
            assertEquals(PresentationTerminatedEvent.USER_STOP, ((PresentationTerminatedEvent) next()).getReason());
            assertFalse(playing(), "the title's playback is halted");
            assertNull(context.getService());
            assertFalse(playing(), "asking for the service starts nothing");

            // Selecting the stopped service again presents it with a new NormalContentEvent.
            context.select(service);
            assertInstanceOf(NormalContentEvent.class, next());
            assertTrue(playing(), "the title's playback resumes");
        }, SELECT);
    }

    @Test
    void aPlaylistOfTheCurrentTitleIsPresented() throws Exception {
        TestApps.granted(() -> {
            startOtherTitle(context);
            assertInstanceOf(NormalContentEvent.class, next());
            // title 1 is presenting playlist 3 before playlist 1 is selected
            for (int playList : new int[] {3, 1}) {
                context.select(new Locator[] { new BDLocator("bd://1.PLAYLIST:0000" + playList) });
                assertInstanceOf(NormalContentEvent.class, next());
                // After each selection, PSR 4 holds title 1 and PSR 6 the playlist just selected.
                assertEquals(1, RegisterAccess.getInstance().getPSR(4));
                assertEquals(playList, RegisterAccess.getInstance().getPSR(6));
            }
        }, SELECT);
    }

    @Test
    void aFailedSelectionRecoversTheTitleBefore() throws Exception {
        TestApps.granted(() -> {
            Service service = startOtherTitle(context);
            assertInstanceOf(NormalContentEvent.class, next());

            // Title 9 is not on the disc. The failure comes as a SelectionFailedEvent, and the
            // title started before keeps its service and its playback.
            context.select(new Locator[] { new BDLocator(null, 9, -1) });
            assertEquals(SelectionFailedEvent.CONTENT_NOT_FOUND, ((SelectionFailedEvent) next()).getReason());
            assertEquals(service, context.getService());
            assertTrue(playing(), "the title's playback goes on");

            // Two playlist locators of title 1 in one call are refused synchronously with an
            // exception.
            assertThrows(InvalidServiceComponentException.class, () -> context.select(
                new Locator[] { new BDLocator(null, 1, 1), new BDLocator(null, 1, 3) }));
        }, SELECT);
    }

    @Test
    void anApplicationIsRefusedWhatItsDomainDoesNotGrant() throws Exception {
        // This first block holds SELECT and leaves the context stopped, so the later checks see a
        // context that is not presenting.
        TestApps.granted(() -> {
            startOtherTitle(context);
            assertInstanceOf(NormalContentEvent.class, next());
            context.stop();
            assertInstanceOf(PresentationTerminatedEvent.class, next());
        }, SELECT);
        // With no permission given, starting a title throws SecurityException.
        TestApps.granted(() -> assertThrows(SecurityException.class, () -> startOtherTitle(context)));
        // the handlers of a context that is not presenting are for holders of the permission alone
        TestApps.granted(() -> assertThrows(SecurityException.class, () -> context.getServiceContentHandlers()));
        // ServiceContextPermission admits the call, and a stopped context has no handlers.
        TestApps.granted(() -> assertEquals(0, context.getServiceContentHandlers().length),
                         new ServiceContextPermission("*", "own"));
    }
}
