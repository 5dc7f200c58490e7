/*
 * Checks the sample disc's service information through one SIManager, both by direct lookups and
 * by retrieveSIElement requests. The retrieve helper turns each request's callback into a return
 * value. One test follows what the disc holds, down to playlists, play items and stream
 * components. The other shows how each kind of call reports what the disc does not hold: a request
 * gets a failure type, while getService and getRatingDimension throw.
 */
package com.draratro.gemstack.javax.tv.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIException;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.ServiceDetails;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;

import org.bluray.net.BDLocator;
import org.junit.jupiter.api.Test;

/** Service information of the sample disc, asked for the way an application asks. */
class SIManagerImplTest {
    private final SIManager si = SIManager.createInstance();

    /** Hands back what the requestor was told: an SIRetrievable[] or an SIRequestFailureType. */
    private Object retrieve(Locator locator) throws Exception {
        // Capacity two leaves room for both a success and a failure callback, and the first answer
        // to arrive is the one returned.
        BlockingQueue<Object> result = new ArrayBlockingQueue<>(2);
        si.retrieveSIElement(locator, new SIRequestor() {
            public void notifySuccess(SIRetrievable[] r) { result.add(r); }
            public void notifyFailure(SIRequestFailureType f) { result.add(f); }
        });
        // Waits up to five seconds for either callback, whatever thread it comes on. Null means
        // neither came, and the caller's next check then fails.
        return result.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void servicesAndRequestsFollowTheDisc() throws Exception {
        // A null filter accepts every service: the disc has three, and the one at index 1 is named
        // "Feature".
        ServiceList all = si.filterServices(null);
        assertEquals(3, all.size());
        assertEquals("Feature", all.getService(1).getName());
        // Keeps services whose locator has a nonzero title number. Two of the three pass, so
        // exactly one service has title number 0.
        ServiceList titles = si.filterServices(new ServiceFilter() {
            public boolean accept(Service s) { return ((BDLocator) s.getLocator()).getTitleNumber() != 0; }
        });
        assertEquals(2, titles.size());
        // A null disc id with playlist -1 names title 1 alone, and it is the first service the
        // filter kept.
        Service feature = si.getService(new BDLocator(null, 1, -1));
        assertEquals(feature, titles.getService(0));

        // a title: its playlists 1 and 3
        SIRetrievable[] r = (SIRetrievable[]) retrieve(new BDLocator(null, 1, -1));
        assertEquals(2, r.length);
        assertEquals(3, ((BDLocator) ((ServiceDetails) r[1]).getLocator()).getPlayListId());
        assertEquals(feature, ((ServiceDetails) r[1]).getService());

        // Title 1, playlist 1, play item 1: the first element returned describes that play item.
        r = (SIRetrievable[]) retrieve(new BDLocator(null, 1, 1, 1, -1, null));
        assertEquals(1, ((BDLocator) ((ServiceDetails) r[0]).getLocator()).getPlayItemId());

        // Component tags on play item 0 of playlist 1 give one ServiceComponent per tag, in the
        // order given: the A1:2 stream is Japanese and the P:1 component English.
        r = (SIRetrievable[]) retrieve(new BDLocator(null, 1, 1, 0, -1, new String[] { "A1:2", "P:1" }));
        assertEquals("jpn", ((ServiceComponent) r[0]).getAssociatedLanguage());
        assertEquals("eng", ((ServiceComponent) r[1]).getAssociatedLanguage());

        // The first supported rating dimension is the disc's parental lock, and the disc sits on a
        // single transport.
        assertEquals("BD_ROM_PARENTAL_LOCK", si.getRatingDimension(si.getSupportedDimensions()[0]).getDimensionName());
        assertEquals(1, si.getTransports().length);
    }

    @Test
    void whatTheDiscHasNotIsUnavailableOrInvalid() throws Exception {
        SIRequestFailureType unavailable = SIRequestFailureType.DATA_UNAVAILABLE;
        // playlist 2 is not one of title 1's; play item 2 and audio stream 4 are not in playlist 1
        assertSame(unavailable, retrieve(new BDLocator(null, 1, 2)));
        assertSame(unavailable, retrieve(new BDLocator(null, 1, 1, 2, -1, null)));
        assertSame(unavailable, retrieve(new BDLocator(null, 1, 1, 0, -1, new String[] { "A1:4" })));
        // no playlist 7 on the disc: its version cannot be checked
        assertSame(unavailable, retrieve(new BDLocator(null, -1, 7, 0, -1, null)));
        // Title 9 is not on the disc, so the request fails with the same failure type.
        assertSame(unavailable, retrieve(new BDLocator(null, 9, -1)));
        // title 1 of another disc
        assertSame(unavailable, retrieve(new BDLocator("00000000000000000000000000000000", 1, -1)));

        // getService reports the same misses at once, as InvalidLocatorException rather than a
        // failure type.
        assertThrows(InvalidLocatorException.class, () -> si.getService(new BDLocator(null, 9, -1)));
        assertThrows(InvalidLocatorException.class, () -> si.getService(
            new BDLocator("00000000000000000000000000000000", 1, -1)));
        // A dimension name the manager does not support throws SIException.
        assertThrows(SIException.class, () -> si.getRatingDimension("MPAA"));
    }
}
