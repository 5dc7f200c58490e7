import com.draratro.bdjstack.system.BDJModule;

import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.Time;

/**
 * Plays a playlist of the disc the device stand-in was given: first the firmware's part (the
 * device is attached with -agentpath, the BD-J module is started), then what an application does.
 * From the project root:
 *
 *   mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -agentpath:target/libbdjdevice.so=stubs/device/sample.disc \
 *        -cp target/classes:$(cat target/cp.txt) examples/PlayPlaylist.java [bd://1.PLAYLIST:00001]
 */
public class PlayPlaylist {
    /**
     * Events are kept for the whole run, so waitFor also finds an event that arrived before it
     * began to wait.
     */
    static final Object lock = new Object();
    static final Vector<ControllerEvent> events = new Vector<ControllerEvent>();

    public static void main(String[] args) throws Exception {
        BDJModule.getInstance().start();

        String locator = args.length > 0 ? args[0] : "bd://1.PLAYLIST:00001";
        Player player = Manager.createPlayer(new MediaLocator(locator));
        player.addControllerListener(e -> {
            System.out.printf("%-22s media time %.2f s%n", e.getClass().getSimpleName(),
                              player.getMediaTime().getSeconds());
            // Each event is stored and announced under the lock that waitFor waits on.
            synchronized (lock) { events.addElement(e); lock.notifyAll(); }
        });

        player.start();
        waitFor(StartEvent.class);
        System.out.printf("duration %.2f s%n", player.getDuration().getSeconds());
        for (int i = 0; i < 3; i++) {
            Thread.sleep(500);
            System.out.printf("playing, media time %.2f s%n", player.getMediaTime().getSeconds());
        }

        player.setRate(0.0f);
        Thread.sleep(500);
        System.out.printf("paused, media time %.2f s%n", player.getMediaTime().getSeconds());
        player.setRate(1.0f);

        // stop one second from now
        player.setStopTime(new Time(player.getMediaNanoseconds() + 1000000000L));
        waitFor(StopEvent.class);

        player.deallocate();
        player.close();
        // Leaves the listener time to print what close produced, before System.exit ends the JVM.
        Thread.sleep(200);
        System.exit(0);
    }

    static void waitFor(Class<?> type) throws InterruptedException {
        // Gives up 10 s after the call. The 500 ms wait makes the loop check again at that pace,
        // even when no notify comes.
        long end = System.currentTimeMillis() + 10000;
        synchronized (lock) {
            while (!seen(type)) {
                if (System.currentTimeMillis() > end)
                    throw new IllegalStateException("no " + type.getSimpleName());
                lock.wait(500);
            }
        }
    }

    /**
     * Callers hold lock, so no event is added while the list is scanned.
     */
    static boolean seen(Class<?> type) {
        for (int i = 0; i < events.size(); i++)
            if (type.isInstance(events.elementAt(i)))
                return true;
        return false;
    }
}
