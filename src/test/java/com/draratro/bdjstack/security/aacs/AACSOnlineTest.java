/*
 * Checks the AACS online singleton: a 16-byte volume id, a content certificate id starting 0x10,
 * and a permission granted only with the issued nonce and only once.
 */
package com.draratro.bdjstack.security.aacs;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AACSOnlineTest {

    @Test
    void permissionNeedsAnIssuedNonceOnce() {
        AACSOnline aacs = AACSOnline.getInstance();
        assertEquals(16, aacs.getVolumeID().length);
        assertEquals(0x10, aacs.getContentCertID()[0]);

        byte[] nonce = aacs.getNonce();
        assertFalse(aacs.setPermission(new byte[16], 0x4));
        assertFalse(aacs.checkPermission(0x4));
        assertTrue(aacs.setPermission(nonce, 0x4));
        assertTrue(aacs.checkPermission(0x4));
        // Reusing the same nonce is refused, and 0x8 stays ungranted.
        assertFalse(aacs.setPermission(nonce, 0x8));
        assertFalse(aacs.checkPermission(0x8));
    }
}
