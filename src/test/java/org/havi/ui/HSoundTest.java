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

    @Test
    void hsoundPlaysToTheEndOrLoopsUntilStopped() throws Exception {
        BDJModule.getInstance().start();
        int idle = freeChannels();

        // a clip of 0.3 s from bytes: played, it ends and gives its channel back
        HSound s = new HSound();
        s.set(SoundPlayerTest.soundFile(true, 57600));
        s.play();
        Thread.sleep(150);
        assertEquals(idle - 1, freeChannels());
        Thread.sleep(500);
        assertEquals(idle, freeChannels());

        // looping holds the channel over several ends of the clip, until stop
        s.loop();
        Thread.sleep(750);
        assertEquals(idle - 1, freeChannels());
        s.stop();
        assertEquals(idle, freeChannels());

        // a large file (1 s) is allocated in the mixer and bound to the channel; stop ends it
        File f = File.createTempFile("hsound", ".snd");
        f.deleteOnExit();
        Files.write(f.toPath(), SoundPlayerTest.soundFile(true, 192000));
        s.load(f.getPath());
        s.play();
        Thread.sleep(150);
        assertEquals(idle - 1, freeChannels());
        long t0 = System.currentTimeMillis();
        s.stop();
        assertTrue(System.currentTimeMillis() - t0 < 500);
        assertEquals(idle, freeChannels());
        s.dispose();
    }
}
