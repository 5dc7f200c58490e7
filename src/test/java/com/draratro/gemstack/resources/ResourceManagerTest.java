/*
 * Exercises the ResourceManager singleton from two application contexts, a and b, that have
 * different app ids. Reserving, owner checks and listener calls depend on the context the caller
 * runs in, which in() sets up. Release and isFree instead take an app key or no context. A
 * graphics device stays with its first holder. The AV decoder moves to the latest reserver, and
 * the listener of the client it left is told of the withdrawal and later of the release.
 */
package com.draratro.gemstack.resources;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ResourceManagerTest {

    private final ResourceManager rm = ResourceManager.getInstance();
    private final CoreAppContext a = new CoreAppContext(new CoreAppId(1, 1), null, null);
    private final CoreAppContext b = new CoreAppContext(new CoreAppId(1, 2), null, null);

    /**
     * Runs the call inside the context and returns its result. The one-element array carries the
     * value out of the lambda, and reading it right after relies on runInContext having run the
     * call before it returns.
     */
    private boolean in(CoreAppContext context, java.util.function.BooleanSupplier call) {
        final boolean[] result = new boolean[1];
        context.runInContext(() -> result[0] = call.getAsBoolean());
        return result[0];
    }

    /** A screen device is held by one context: others neither own it nor can take or give it up. */
    @Test
    void deviceHeldWithinOneContext() {
        Object device = new Object();
        // Any Object serves as the client; a reserves it first.
        assertTrue(in(a, () -> rm.reserve(device, Resource.GRAPHICS_DEVICE)));
        assertTrue(in(a, () -> rm.isOwner(device, Resource.GRAPHICS_DEVICE)));
        assertFalse(in(b, () -> rm.isOwner(device, Resource.GRAPHICS_DEVICE)));
        assertFalse(rm.isFree(device, Resource.GRAPHICS_DEVICE));
        assertFalse(in(b, () -> rm.reserve(device, Resource.GRAPHICS_DEVICE)));
        // Release goes by the app key passed, not by the caller's context: b's key is refused with
        // NotOwnerException, and a's key frees the device.
        assertThrows(NotOwnerException.class, () -> rm.release(device, Resource.GRAPHICS_DEVICE, b.getAppKey()));
        rm.release(device, Resource.GRAPHICS_DEVICE, a.getAppKey());
        assertTrue(rm.isFree(device, Resource.GRAPHICS_DEVICE));
    }

    /** The AV decoder goes to the latest client; the one it was taken from is told, then told when it is free. */
    @Test
    void decoderWithdrawnAndReturned() throws Exception {
        final BlockingQueue told = new LinkedBlockingQueue();
        final Object first = new Object(), second = new Object();
        // Registered from context a for client first. The finally block removes it because the
        // manager is shared with other tests.
        a.runInContext(() -> rm.addResourceListener(first, Resource.AV_DECODER, new ResourceListener() {
            public void resourceWithdrawn(Resource r, CoreAppContext c) {
                // Encodes the resource type, whether the context passed is a, and whether the
                // callback runs in a, so one string checks all three.
                told.add("withdrawn " + r.getType() + (c == a) + (CoreAppContext.getContext() == a));
            }
            public void resourceAvailable(Resource r, CoreAppContext c) {
                told.add("available " + r.getType() + (c == a));
            }
        }));
        try {
            assertTrue(in(a, () -> rm.reserve(first, Resource.AV_DECODER)));
            // b's reservation takes the decoder from a instead of failing, unlike the graphics
            // device.
            assertTrue(in(b, () -> rm.reserve(second, Resource.AV_DECODER)));
            assertSame(second, rm.getClient(Resource.AV_DECODER));
            assertFalse(in(a, () -> rm.isOwner(first, Resource.AV_DECODER)));
            // "withdrawn 0truetrue" means type 0, told of context a, and called inside a.
            assertEquals("withdrawn 0truetrue", told.poll(5, TimeUnit.SECONDS));
            rm.release(second, Resource.AV_DECODER, b.getAppKey());
            // Releasing second frees the decoder, a's listener hears that it is available, and no
            // client remains.
            assertEquals("available 0true", told.poll(5, TimeUnit.SECONDS));
            assertNull(rm.getClient(Resource.AV_DECODER));
        } finally {
            rm.removeResourceListener(first, Resource.AV_DECODER);
        }
    }
}
