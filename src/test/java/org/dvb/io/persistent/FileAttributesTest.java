/*
 * Checks persistent file attributes under a root set by the dvb.persistent.root property. The as
 * helper runs each call in an application context of one organisation. A file in an application's
 * directory, whose path is the organisation and application ids in hex, starts with low priority
 * and application write rights. Another application reads what the owner stored, but its
 * setFileAttributes fails. One test shows that stored attributes outlast the JVM by reading them
 * in a second JVM that runs main on the same root.
 */
package org.dvb.io.persistent;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileAttributesTest {
    @TempDir
    Path tmp;

    interface Call { void run() throws Exception; }

    /**
     * Wraps checked exceptions so the Runnable can throw them, while assertion failures pass
     * through unwrapped as Errors.
     */
    static void as(int appId, Call call) {
        new CoreAppContext(new CoreAppId(0x7fff0001, appId), null, null).runInContext(() -> {
            try { call.run(); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    /** Entry point of the second JVM, started on the same root: prints the attributes of args[0]. */
    public static void main(String[] args) throws Exception {
        // Runs in the other JVM, and its single output line is what the test compares.
        FileAttributes attributes = FileAttributes.getFileAttributes(new File(args[0]));
        System.out.println(attributes.getPriority() + " " + attributes.getExpirationDate().getTime()
            + " " + Integer.toOctalString(attributes.getPermissions().toInt()));
    }

    @Test
    void attributesAreReadBackAfterARestart() throws Exception {
        // setProperty returns the previous value, which finally restores so other tests keep their
        // own root.
        String old = System.setProperty("dvb.persistent.root", tmp.toString());
        try {
            File kept = Files.createDirectories(tmp.resolve("7fff0001/4001")).resolve("kept.dat").toFile();
            Files.write(kept.toPath(), new byte[1]);
            // Expiry at 86,400,000 ms, one day after the epoch, with high priority, which the
            // other JVM prints as 3.
            as(0x4001, () -> FileAttributes.setFileAttributes(new FileAttributes(new Date(86400000L),
                new FileAccessPermissions(true, true, false, false, true, true), FileAttributes.PRIORITY_HIGH), kept));
        } finally {
            if (old == null) System.clearProperty("dvb.persistent.root"); else System.setProperty("dvb.persistent.root", old);
        }
        // The child JVM gets the root as a -D option because the property is already restored
        // here. The same class path lets it load this class and run main.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Ddvb.persistent.root=" + tmp,
            "-cp", System.getProperty("java.class.path"), FileAttributesTest.class.getName(), tmp + "/7fff0001/4001/kept.dat")
            .redirectErrorStream(true).start();
        // Waits sixty seconds at most; a hung child is killed and the test fails.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("the other JVM did not end");
        }
        // The expected line is priority, expiry in milliseconds, and the permission bits in octal.
        // Because standard error is merged in, an error trace shows up here as a mismatch.
        assertEquals("3 86400000 606", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
    }

    @Test
    void ownerSetsAttributesOfPersistentFile() throws Exception {
        String old = System.setProperty("dvb.persistent.root", tmp.toString());
        try {
            File saved = Files.createDirectories(tmp.resolve("7fff0001/4001")).resolve("save.dat").toFile();
            Files.write(saved.toPath(), new byte[1]);
            // One day after now.
            Date expiry = new Date(System.currentTimeMillis() + 86400000L);
            as(0x4001, () -> {
                FileAttributes attributes = FileAttributes.getFileAttributes(saved);
                assertEquals(FileAttributes.PRIORITY_LOW, attributes.getPriority());
                assertTrue(attributes.getPermissions().hasWriteApplicationAccessRight());
                assertFalse(attributes.getPermissions().hasReadWorldAccessRight());
                FileAttributes.setFileAttributes(new FileAttributes(expiry,
                    new FileAccessPermissions(true, false, true, true, true, true), FileAttributes.PRIORITY_HIGH), saved);
            });
            // A second application of the same organisation reads what the owner stored.
            as(0x4002, () -> {
                FileAttributes attributes = FileAttributes.getFileAttributes(saved);
                assertEquals(FileAttributes.PRIORITY_HIGH, attributes.getPriority());
                assertEquals(expiry, attributes.getExpirationDate());
                assertTrue(attributes.getPermissions().hasReadWorldAccessRight());
                assertFalse(attributes.getPermissions().hasWriteWorldAccessRight());
                // changed attributes reach storage only through setFileAttributes, and only the owner's
                attributes.setPriority(FileAttributes.PRIORITY_MEDIUM);
                assertThrows(IOException.class, () -> FileAttributes.setFileAttributes(attributes, saved));
                assertEquals(FileAttributes.PRIORITY_HIGH, FileAttributes.getFileAttributes(saved).getPriority());
                // Asking for a file that does not exist throws IOException.
                assertThrows(IOException.class, () -> FileAttributes.getFileAttributes(new File(saved.getParent(), "none")));
            });
            // A file under the root but outside any application's directory cannot be read, even
            // by 4001.
            File outside = Files.write(tmp.resolve("loose.dat"), new byte[1]).toFile();
            as(0x4001, () -> assertThrows(IOException.class, () -> FileAttributes.getFileAttributes(outside)));
        } finally {
            if (old == null) System.clearProperty("dvb.persistent.root"); else System.setProperty("dvb.persistent.root", old);
        }
    }
}
