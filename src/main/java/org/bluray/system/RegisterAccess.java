/*
 * Lazily created singleton that checks register numbers and forwards reads and GPR writes to the
 * playback engine. It keeps no register values itself; every call goes to PlaybackControlEngine.
 */
package org.bluray.system;

import com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine;

/**
 * The player's registers: PSRs (read only) and GPRs, held by the playback engine.
 */
public class RegisterAccess
{
    private static RegisterAccess instance;

    /**
     * Valid PSR numbers are 0 to 127 and GPR numbers 0 to 4095; getters throw
     * IllegalArgumentException outside these before asking the engine.
     */
    private static final int PSR_COUNT = 128;
    private static final int GPR_COUNT = 4096;

    protected RegisterAccess() {
    }

    public static synchronized RegisterAccess getInstance() {
        if (instance == null) {
            instance = new RegisterAccess();
        }
        return instance;
    }

    public int getPSR(int num) {
        if (num < 0 || num >= PSR_COUNT) {
            throw new IllegalArgumentException("invalid PSR: " + num);
        }
        return PlaybackControlEngine.getInstance().getPSR(num);
    }

    public int getGPR(int num) {
        if (num < 0 || num >= GPR_COUNT) {
            throw new IllegalArgumentException("invalid GPR: " + num);
        }
        return PlaybackControlEngine.getInstance().getGPR(num);
    }

    /**
     * Unlike the getters, no range is checked here; a false result from the engine's setGPR
     * becomes an IllegalArgumentException naming the GPR.
     */
    public void setGPR(int num, int value) {
        if (!PlaybackControlEngine.getInstance().setGPR(num, value)) {
            throw new IllegalArgumentException("invalid GPR: " + num);
        }
    }
}
