/*
 * Tests HStaticAnimation's timer-driven stepping through a look that records the position at each
 * widgetChanged, so the recorded list shows the frame order and how repeats end. Repeating play
 * wraps to frame 0, alternating play turns at each end, hiding pauses the steps, and a look that
 * is not an HAnimateLook is refused. The last test clears TVTimer's shared instance by reflection
 * and checks that when an application asks for the timer first, its listeners still run in the
 * system context.
 */
package org.havi.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.gemstack.core.CoreAppContext;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tv.util.TVTimer;
import javax.tv.util.TVTimerSpec;

import org.junit.jupiter.api.Test;

class HStaticAnimationTest {

    /** Records the position at every change the animation reports to its look. */
    static class RecordingLook extends HAnimateLook {
        /**
         * A Vector, whose synchronized methods let the timer thread add while the test thread
         * reads.
         */
        final Vector positions = new Vector();
        public void widgetChanged(HVisible visible, HChangeData[] changes) {
            positions.add(Integer.valueOf(((HStaticAnimation)visible).getPosition()));
        }
    }

    private static Image[] frames(int n) {
        Image[] images = new Image[n];
        for (int i = 0; i < n; i++) {
            images[i] = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        }
        return images;
    }

    /**
     * Polls every 10 ms for up to about 3 s and returns without failing on timeout, so callers
     * assert afterwards.
     */
    private static void waitStopped(HStaticAnimation a) throws InterruptedException {
        for (int i = 0; i < 300 && a.isAnimated(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    void animationStepsOnTheTimerAndStopsAfterItsRepeats() throws Exception {
        // Three frames, delay 1, repeating, repeat count 2; the timing check below takes one tick
        // as 100 ms.
        HStaticAnimation a = new HStaticAnimation(frames(3), 1, HAnimateEffect.PLAY_REPEATING, 2);
        RecordingLook look = new RecordingLook();
        a.setLook(look);
        long t0 = System.currentTimeMillis();
        a.start();
        assertTrue(a.isAnimated());
        waitStopped(a);
        long took = System.currentTimeMillis() - t0;

        assertFalse(a.isAnimated());
        // 1, 2, wrap to 0 (first repeat), 1, 2, then the second repeat stops on the last frame
        assertEquals("[1, 2, 0, 1, 2, 2]", look.positions.toString());
        // Six changes at 100 ms each give about 600 ms; the bounds leave room for scheduling.
        assertTrue(took >= 500 && took < 2000, "six ticks of 100 ms took " + took);
    }

    @Test
    void alternatingAnimationTurnsAtTheEndsAndHidingPausesIt() throws Exception {
        HStaticAnimation a = new HStaticAnimation(frames(3), 1, HAnimateEffect.PLAY_ALTERNATING, 2);
        RecordingLook look = new RecordingLook();
        a.setLook(look);
        a.start();
        a.setVisible(false);
        // Long enough for about three ticks; none is recorded while hidden, yet the animation
        // still counts as running.
        Thread.sleep(350);
        assertEquals(0, look.positions.size());
        assertTrue(a.isAnimated());
        a.setVisible(true);
        waitStopped(a);
        // Forward to 1 and 2, a repeated 2 at the turn, back to 1 and 0, and the last repeat ends
        // on 0.
        assertEquals("[1, 2, 2, 1, 0, 0]", look.positions.toString());

        // A plain HLook is rejected with HInvalidLookException.
        assertThrows(HInvalidLookException.class, () -> a.setLook(new HLook() {
            public void widgetChanged(HVisible v, HChangeData[] c) {
            }
        }));
    }

    @Test
    void sharedTimerRunsInTheSystemContextWhenAnApplicationAsksFirst() throws Exception {
        // the shared timer is made again, as if no one had asked for it before the application
        Field shared = TVTimer.class.getDeclaredField("timer");
        shared.setAccessible(true);
        // Clears the static field; set ignores its object argument for a static field.
        shared.set(null, null);
        // APP makes the first call, so the new shared timer is created while the application's
        // context is current.
        TestApps.APP.runInContext(() -> TVTimer.getTimer());

        TVTimerSpec spec = new TVTimerSpec();
        spec.setAbsolute(false);
        // Relative, 10 ms from scheduling.
        spec.setTime(10);
        BlockingQueue<CoreAppContext> ran = new LinkedBlockingQueue<>();
        spec.addTVTimerWentOffListener(e -> ran.add(CoreAppContext.getContext()));
        TVTimer.getTimer().scheduleTimerSpec(spec);
        // The listener ran in the system context, not in APP's.
        assertSame(CoreAppContext.systemContext, ran.poll(5, TimeUnit.SECONDS));
    }
}
