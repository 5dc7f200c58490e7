package org.havi.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.javax.media.content.file.SoundPlayerTest;
import com.draratro.bdjstack.sound.SoundManager;
import com.draratro.bdjstack.system.BDJModule;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class HSoundTest {

    /** How many stereo channels the mixer can still give. */
    private static int freeChannels() {
        SoundManager m = SoundManager.getInstance();
        Vector clients = new Vector();
        Object c = new Object();
        while (m.reserve(c, true) != -1) {
            clients.add(c);
            c = new Object();
        }
        for (int i = 0; i < clients.size(); i++) {
            m.release(clients.get(i));
        }
        return clients.size();
    }

    /** True while an HSound plays (its playing thread is alive). */
    private static boolean playing() {
        // Any live thread named "HSound" counts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("HSound") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 5 s for the clip to end; returns how long it played, in ms. */
    private static long awaitEnd(long t0) throws InterruptedException {
        // 500 checks of 10 ms give at most 5 s.
        for (int i = 0; i < 500 && playing(); i++) {
            Thread.sleep(10);
        }
        assertFalse(playing());
        return System.currentTimeMillis() - t0;
    }

    @Test
    void hsoundPlaysToTheEndOrLoopsUntilStopped() throws Exception {
        BDJModule.getInstance().start();
        // The module is started before counting so that idle reflects the running mixer.
        int idle = freeChannels();

        // a clip of 0.3 s from bytes: played, it ends and gives its channel back
        HSound s = new HSound();
        // At 192000 bytes per second (the 1 s file below), 57600 bytes last 0.3 s.
        s.set(SoundPlayerTest.soundFile(true, 57600));
        long t0 = System.currentTimeMillis();
        s.play();
        // 250 rather than 300 leaves room for timing slack.
        assertTrue(awaitEnd(t0) >= 250);
        assertEquals(idle, freeChannels());

        // looping goes on over several ends of the clip, until stop
        s.loop();
        // 750 ms covers more than two lengths of the 0.3 s clip.
        Thread.sleep(750);
        assertTrue(playing());
        s.stop();
        // Checked without waiting: the playing thread has ended by the time stop returns.
        assertFalse(playing());
        assertEquals(idle, freeChannels());

        // a large file (1 s) is allocated in the mixer and bound to the channel; stop ends it
        File f = File.createTempFile("hsound", ".snd");
        f.deleteOnExit();
        Files.write(f.toPath(), SoundPlayerTest.soundFile(true, 192000));
        s.load(f.getPath());
        t0 = System.currentTimeMillis();
        s.play();
        Thread.sleep(150);
        assertTrue(playing());
        s.stop();
        // The 1 s clip stopped well before its end.
        assertTrue(System.currentTimeMillis() - t0 < 800);
        assertFalse(playing());
        assertEquals(idle, freeChannels());
        s.dispose();
    }
}
