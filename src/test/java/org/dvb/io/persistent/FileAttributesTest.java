package org.dvb.io.persistent;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileAttributesTest {
    @TempDir
    Path tmp;

    interface Call { void run() throws Exception; }

    static void as(int appId, Call call) {
        new CoreAppContext(new CoreAppId(0x7fff0001, appId), null, null).runInContext(() -> {
            try { call.run(); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    @Test
    void ownerSetsAttributesOfPersistentFile() throws Exception {
        String old = System.setProperty("dvb.persistent.root", tmp.toString());
        try {
            File saved = Files.createDirectories(tmp.resolve("7fff0001/4001")).resolve("save.dat").toFile();
            Files.write(saved.toPath(), new byte[1]);
            Date expiry = new Date(System.currentTimeMillis() + 86400000L);
            as(0x4001, () -> {
                FileAttributes attributes = FileAttributes.getFileAttributes(saved);
                assertEquals(FileAttributes.PRIORITY_LOW, attributes.getPriority());
                assertTrue(attributes.getPermissions().hasWriteApplicationAccessRight());
                assertFalse(attributes.getPermissions().hasReadWorldAccessRight());
                FileAttributes.setFileAttributes(new FileAttributes(expiry,
                    new FileAccessPermissions(true, false, true, true, true, true), FileAttributes.PRIORITY_HIGH), saved);
            });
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
                assertThrows(IOException.class, () -> FileAttributes.getFileAttributes(new File(saved.getParent(), "none")));
            });
            File outside = Files.write(tmp.resolve("loose.dat"), new byte[1]).toFile();
            as(0x4001, () -> assertThrows(IOException.class, () -> FileAttributes.getFileAttributes(outside)));
        } finally {
            if (old == null) System.clearProperty("dvb.persistent.root"); else System.setProperty("dvb.persistent.root", old);
        }
    }
}
