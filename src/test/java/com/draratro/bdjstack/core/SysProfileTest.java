/*
 * Checks the system profile read from a disc by comparing one line that summarizes its flags. One
 * test reads the sample disc in this JVM and changes system properties between reads. The other
 * test starts a second JVM whose agent option points at a profile 2 disc, then reads the line that
 * JVM prints.
 */
package com.draratro.bdjstack.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SysProfileTest {

    /**
     * A fixed-order summary lets a single string comparison check every flag; the first three
     * version entries are joined with dots.
     */
    static String report() {
        int[] v = SysProfile.getVersion();
        return "profile=" + SysProfile.getProfile() + " version=" + v[0] + "." + v[1] + "." + v[2]
            + " stereo=" + SysProfile.supportsStereoBDJ() + " pip=" + SysProfile.supportsSecondaryStream()
            + " vfs=" + SysProfile.supportsVFS() + " network=" + SysProfile.supportsNetworkAccess()
            + " aacs=" + SysProfile.supportsAACSOnline() + " events=" + SysProfile.supportsEventExtension()
            + " sd=" + SysProfile.supportsFullScreenSD() + " trick=" + SysProfile.supportsTrickPlay()
            + " default=" + SysProfile.hasDefaultPlayList();
    }

    /** Entry point of the forked JVM that runs with another disc. */
    public static void main(String[] args) {
        SysProfile.init();
        System.out.println(report());
    }

    @Test
    void sampleDiscIsProfile5WithStereo() {
        // System properties are copied so the finally block can restore them, and the profile is
        // read again there so later tests see the sample disc.
        Properties saved = (Properties) System.getProperties().clone();
        try {
            SysProfile.init();
            assertEquals("profile=5 version=1.0.0 stereo=true pip=true vfs=true network=true aacs=true"
                + " events=false sd=false trick=true default=false", report());

            System.setProperty("bluray.event.extension", "YES");
            System.setProperty("bluray.video.fullscreenSD", "YES");
            System.setProperty("sony.hasDefaultPlayList", "true");
            System.setProperty("sony.network.permission", "no");
            System.setProperty("sony.discname", "JTD800");
            // Reading the profile again picks up the five properties, which turn events,
            // full-screen SD and the default playlist on and turn network access and trick play
            // off.
            SysProfile.init();
            assertEquals("profile=5 version=1.0.0 stereo=true pip=true vfs=true network=false aacs=true"
                + " events=true sd=true trick=false default=true", report());
        } finally {
            System.setProperties(saved);
            SysProfile.init();
        }
    }

    @Test
    void profile2DiscInAnotherJvm() throws Exception {
        String agent = null;
        for (String a : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (a.startsWith("-agentpath:")) {
                // The agent option is kept up to and including its '=', and its value is replaced
                // by the absolute path of the profile 2 disc.
                agent = a.substring(0, a.indexOf('=') + 1) + new File("src/test/resources/profile2.disc").getAbsolutePath();
            }
        }
        // Standard error is merged in, so the report must be the first line printed for the check
        // to pass.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", agent,
            "-cp", System.getProperty("java.class.path"), SysProfileTest.class.getName())
            .redirectErrorStream(true).start();
        // A child that runs past 60 seconds is killed, and the test fails instead of hanging.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("the other JVM did not end");
        }
        assertEquals(0, p.exitValue());
        String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertEquals("profile=2 version=1.0.0 stereo=false pip=true vfs=true network=true aacs=true"
            + " events=false sd=false trick=true default=false", out);
    }
}
