/*
 * Checks that URLSearchPath looks a relative name up under each base URL in the order given and
 * takes the first base that has it, whether that base is a directory or a jar file. Both
 * locateFile and readFile throw IOException when no base has the name. A second test counts the
 * process's open descriptors in /proc/self/fd to show that neither lookup leaves the found file
 * open.
 */
package org.dvb.lang;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class URLSearchPathTest {
    @TempDir
    Path tmp;

    @Test
    void searchesDirectoryAndJarBasesInOrder() throws Exception {
        Path dir = Files.createDirectories(tmp.resolve("dir/res"));
        Files.write(dir.resolve("a.txt"), "dir".getBytes());
        // 40000 bytes, each its own index cut to a byte (0 to 255 repeating), so a read that
        // drops, truncates or reorders any part of the entry fails the array comparison.
        byte[] big = new byte[40000];
        for (int i = 0; i < big.length; i++) big[i] = (byte)i;
        Path jar = tmp.resolve("x.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            out.putNextEntry(new JarEntry("res/a.txt"));
            out.write("jar".getBytes());
            out.putNextEntry(new JarEntry("res/big.bin"));
            out.write(big);
        }
        // toUri on an existing directory gives a URL ending in a slash, so names resolve inside
        // it; the jar base is a plain file URL, which locateFile is expected to turn into a jar:
        // URL with a !/ separator.
        URL dirBase = tmp.resolve("dir").toUri().toURL();
        URL jarBase = jar.toUri().toURL();

        URLSearchPath path = new URLSearchPath(new URL[] {dirBase, jarBase});
        assertEquals("dir", new String(path.readFile("res/a.txt")));
        // The same two bases reversed: now the jar's copy of res/a.txt wins, so the order of the
        // array decides, not the kind of base.
        assertEquals("jar", new String(new URLSearchPath(new URL[] {jarBase, dirBase}).readFile("res/a.txt")));
        assertEquals(new URL("jar:" + jarBase + "!/res/big.bin"), path.locateFile("res/big.bin"));
        assertArrayEquals(big, path.readFile("res/big.bin"));

        assertThrows(IOException.class, () -> path.locateFile("res/none"));
        assertThrows(IOException.class, () -> path.readFile("res/none"));
    }

    @Test
    void lookupsReleaseTheFile() throws Exception {
        // Skipped where /proc/self/fd does not exist, since openHandles reads it.
        assumeTrue(Files.isDirectory(Paths.get("/proc/self/fd")));
        // toRealPath so the path compares equal to the descriptor link targets, which are resolved
        // paths even if the temporary directory sits behind a symlink.
        Path file = Files.write(Files.createDirectories(tmp.resolve("dir")).resolve("a.txt"), "dir".getBytes()).toRealPath();
        URLSearchPath path = new URLSearchPath(new URL[] {tmp.resolve("dir").toUri().toURL()});
        path.locateFile("a.txt");
        assertEquals(0, openHandles(file), "locateFile");
        path.readFile("a.txt");
        assertEquals(0, openHandles(file), "readFile");
    }

    private static long openHandles(Path file) throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // A descriptor that closes or cannot be read between listing and reading counts as not
            // pointing at the file.
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }
}
