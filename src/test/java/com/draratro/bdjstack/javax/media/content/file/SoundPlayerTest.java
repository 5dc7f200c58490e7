/*
 * Checks the sound players the JMF Manager builds for sounds read from a local file, an HTTP
 * server, a jar entry, an application jar named by id, and the disc. soundFile builds a file
 * holding one sound of a chosen byte length, so each expected duration follows from that count.
 * listen and await turn controller events into a queue that tests wait on by type.
 */
package com.draratro.bdjstack.javax.media.content.file;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.system.BDJModule;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.media.ControllerEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.Time;

import org.junit.jupiter.api.Test;

public class SoundPlayerTest {

    /** A sound file holding one 48 kHz 16 bit sound of length bytes (stereo: 192000 a second). */
    public static byte[] soundFile(boolean stereo, int length) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeBytes("BCLK0200");
        // 56 is the sum of what precedes the data: 8 tag bytes, two 4-byte fields, 24 zero bytes,
        // the 4-byte index length and 12 index bytes.
        out.writeInt(56);                       // sound data start
        out.writeInt(0);
        out.write(new byte[24]);
        // 12 counts the index bytes that follow: four single bytes and two ints.
        out.writeInt(12);                       // index length
        out.writeByte(0);
        out.writeByte(1);                       // one sound
        out.writeByte(((stereo ? 3 : 1) << 4) | 1);
        out.writeByte(1 << 6);
        out.writeInt(0);
        // The sound's length in bytes; that many zero bytes follow as its data.
        out.writeInt(length);
        out.write(new byte[length]);
        return b.toByteArray();
    }

    static File tempFile(byte[] data) throws IOException {
        File f = File.createTempFile("sound", ".snd");
        f.deleteOnExit();
        Files.write(f.toPath(), data);
        return f;
    }

    /** Waits for the next event of the class, dropping others; fails after 2 s. */
    static ControllerEvent await(LinkedBlockingQueue q, Class c) throws InterruptedException {
        for (;;) {
            ControllerEvent e = (ControllerEvent)q.poll(2, TimeUnit.SECONDS);
            assertNotNull(e, "no " + c.getName());
            if (c.isInstance(e)) {
                return e;
            }
        }
    }

    static LinkedBlockingQueue listen(Player p) {
        LinkedBlockingQueue q = new LinkedBlockingQueue();
        p.addControllerListener(e -> q.add(e));
        return q;
    }

    @Test
    void fileSoundPlaysToItsEnd() throws Exception {
        // Each test starts the module itself, so none depends on another having run first.
        BDJModule.getInstance().start();
        File f = tempFile(soundFile(true, 19200));
        Player p = Manager.createPlayer(new MediaLocator("file://" + f.getPath()));
        assertTrue(p instanceof com.draratro.bdjstack.javax.media.content.file.Player);
        LinkedBlockingQueue q = listen(p);
        p.start();
        await(q, StartEvent.class);
        // 19200 bytes at 192000 bytes a second is 0.1 s, or 100,000,000 ns, checked to within 1000
        // ns.
        assertEquals(100000000L, p.getDuration().getNanoseconds(), 1000);
        await(q, EndOfMediaEvent.class);
        p.close();
    }

    @Test
    void httpSoundStopsAndStartsAgainAtAMediaTime() throws Exception {
        BDJModule.getInstance().start();
        byte[] data = soundFile(true, 384000);  // 2 s
        // Port 0 lets the system choose a free port, which is read back from the server address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/menu.snd", x -> {
            x.sendResponseHeaders(200, data.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/menu.snd");
            Player p = Manager.createPlayer(url);
            LinkedBlockingQueue q = listen(p);
            p.start();
            await(q, StartEvent.class);
            p.stop();
            await(q, StopEvent.class);
            // At 1.9 s only 0.1 s of the 2 s sound is left, so the end must come well within the
            // 1000 ms allowed.
            p.setMediaTime(new Time(1.9));
            p.start();
            long t0 = System.currentTimeMillis();
            await(q, EndOfMediaEvent.class);
            assertTrue(System.currentTimeMillis() - t0 < 1000);
            p.close();
        } finally {
            // The server is stopped at once, even if the test failed.
            server.stop(0);
        }
    }

    @Test
    void jarSoundsByUrlAndByJarId() throws Exception {
        BDJModule.getInstance().start();
        File dir = Files.createTempDirectory("jar").toFile();
        File jar = new File(dir, "00005.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("snd/click.snd"));
            out.write(soundFile(false, 9600));   // 0.1 s mono
        }
        jar.deleteOnExit();
        dir.deleteOnExit();
        Player p = Manager.createPlayer(new MediaLocator("jar:file:" + jar.getPath() + "!/snd/click.snd"));
        LinkedBlockingQueue q = listen(p);
        p.prefetch();
        await(q, PrefetchCompleteEvent.class);
        // Mono 16 bit at 48 kHz is 96000 bytes a second, so 9600 bytes last 0.1 s.
        assertEquals(0.1, p.getDuration().getSeconds(), 1e-6);
        p.close();

        // bd://JAR: is the entry of the application's jar of that id
        Thread t = Thread.currentThread();
        ClassLoader saved = t.getContextClassLoader();
        t.setContextClassLoader(new URLClassLoader(new URL[] { jar.toURI().toURL() }, saved));
        try {
            p = Manager.createPlayer(new MediaLocator("bd://JAR:00005/snd/click.snd"));
            q = listen(p);
            p.start();
            await(q, EndOfMediaEvent.class);
            p.close();
        } finally {
            t.setContextClassLoader(saved);
        }
    }

    @Test
    void discSoundById() throws Exception {
        BDJModule.getInstance().start();
        Player p = Manager.createPlayer(new MediaLocator("bd://SOUND:02"));
        LinkedBlockingQueue q = listen(p);
        p.start();
        await(q, StartEvent.class);
        assertEquals(0.5, p.getDuration().getSeconds(), 1e-6);   // 96000 bytes stereo
        await(q, EndOfMediaEvent.class);
        p.close();
    }

    @Test
    void noPlayerForWhatIsNoSound() throws Exception {
        BDJModule.getInstance().start();
        File text = tempFile("not a sound".getBytes());
        // Text that is not a sound file gives NoPlayerException, while a file that does not exist
        // gives IOException.
        assertThrows(NoPlayerException.class, () -> Manager.createPlayer(new MediaLocator("file://" + text.getPath())));
        assertThrows(IOException.class, () -> Manager.createPlayer(new MediaLocator("file:///no/such.snd")));
    }
}
