/*
 * Reads fixed player status registers and writes a general-purpose register of the RegisterAccess
 * singleton, restoring the old value afterwards. GPR 4095 is the highest number accepted; 4096, -1
 * and PSR 128 are refused.
 */
package org.bluray.system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegisterAccessTest {

    @Test
    void readsPsrsAndKeepsGprs() {
        RegisterAccess ra = RegisterAccess.getInstance();
        assertEquals(0x00130240, ra.getPSR(31));
        assertEquals(0x656e67, ra.getPSR(16));

        int old = ra.getGPR(4095);
        ra.setGPR(4095, 0xcafe0001);
        assertEquals(0xcafe0001, ra.getGPR(4095));
        ra.setGPR(4095, old);

        assertThrows(IllegalArgumentException.class, () -> ra.getPSR(128));
        assertThrows(IllegalArgumentException.class, () -> ra.getGPR(-1));
        assertThrows(IllegalArgumentException.class, () -> ra.setGPR(4096, 1));
    }
}
