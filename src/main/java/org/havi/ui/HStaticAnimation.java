/*
 * Animates a sequence of images by stepping a frame index on a repeating relative TVTimer and
 * notifying the look after each step. Each constructor builds the timer spec and attaches an Animo
 * listener before any setter runs, because setDelay reschedules that spec. start schedules the
 * timer and stop deschedules it. Each timer event calls step, which moves the position in
 * repeating or alternating mode and counts completed passes against the repeat count. setPosition,
 * setRepeatCount and step report their changes through HChangeData records holding the previous
 * value.
 */
package org.havi.ui;

import com.draratro.mhpstack.mhpsupport.appsupport.StaticManager;

import java.awt.Image;

import javax.tv.util.TVTimer;
import javax.tv.util.TVTimerScheduleFailedException;
import javax.tv.util.TVTimerSpec;
import javax.tv.util.TVTimerWentOffEvent;
import javax.tv.util.TVTimerWentOffListener;

public class HStaticAnimation extends HVisible
    implements HNoInputPreferred, HAnimateEffect {

    /**
     * One static holder, shared by all instances, supplies the default look.
     */
    private static StaticManager _defaultHStaticAnimationLook =
        new StaticManager(new HAnimateLook());
    private int _position = 0;
    private int _repeatCount = REPEAT_INFINITE;
    /**
     * The delay counts timer steps of 100 ms, and _timestep holds the resulting period in
     * milliseconds.
     */
    private int _delay = 1;
    private int _playMode = PLAY_REPEATING;
    private int _timestep = 100;
    /**
     * Passes completed since start, or since the repeat count last changed while running; nothing
     * is counted while repeating forever.
     */
    private int _repetitions = 0;
    private boolean _running = false;
    /**
     * The direction of travel: +1 moves forward and -1 moves backward while alternating.
     */
    private int _increment = 1;
    private transient TVTimer _timer = TVTimer.getTimer();
    private transient TVTimerSpec spec;
    /**
     * A single reusable change record whose only datum is the position before the latest change;
     * setPosition and step rewrite it before notifying the look.
     */
    private transient HChangeData _changed[] = {
        new HChangeData(22, new Object[] {
            new Integer(_position)
        })
    };

    public HStaticAnimation() {
        super(getDefaultLook());
        // The spec is relative, regular and repeating, so once scheduled it fires every _timestep
        // ms until it is descheduled.
        this.spec = new TVTimerSpec();
        this.spec.setAbsolute(false);
        this.spec.setRegular(true);
        this.spec.setRepeat(true);
        this.spec.setTime(_timestep);
        this.spec.addTVTimerWentOffListener(new Animo(this, this.spec));
        setAnimateContent(null, 7);
    }

    public HStaticAnimation(Image images[], int delay, int playMode, int repeatCount, int x, int y,
                            int width, int height) {
        super(getDefaultLook(), x, y, width, height);
        this.spec = new TVTimerSpec();
        this.spec.setAbsolute(false);
        this.spec.setRegular(true);
        this.spec.setRepeat(true);
        this.spec.setTime(_timestep);
        this.spec.addTVTimerWentOffListener(new Animo(this, this.spec));
        setAnimateContent(images, 7);
        // setDelay uses the spec and the timer, so it must run after the spec is built.
        setDelay(delay);
        setRepeatCount(repeatCount);
        setPlayMode(playMode);
    }

    public HStaticAnimation(Image images[], int delay, int playMode, int repeatCount) {
        super(getDefaultLook());
        this.spec = new TVTimerSpec();
        this.spec.setAbsolute(false);
        this.spec.setRegular(true);
        this.spec.setRepeat(true);
        this.spec.setTime(_timestep);
        this.spec.addTVTimerWentOffListener(new Animo(this, this.spec));
        setAnimateContent(images, 7);
        setDelay(delay);
        setRepeatCount(repeatCount);
        setPlayMode(playMode);
    }

    public void setLook(HLook look) throws HInvalidLookException {
        // Only an HAnimateLook, or null, may be set.
        if(look != null && !HAnimateLook.class.isInstance(look)) {
            throw new HInvalidLookException();
        } else {
            super.setLook(look);
            return;
        }
    }

    public static void setDefaultLook(HAnimateLook look) {
        _defaultHStaticAnimationLook.setStatic(look);
    }

    public static HAnimateLook getDefaultLook() {
        return (HAnimateLook)_defaultHStaticAnimationLook.getStatic();
    }

    public void start() {
        Image images[] = getBestAnimateContent(_state);
        if(images == null) {
            return;
        }
        _repetitions = 0;
        // Calling start while already running only rewinds, to the first frame when moving forward
        // or the last frame when moving backward; the timer is not scheduled again.
        if(_running) {
            if(_increment == 1)
                setPosition(0);
            else
                if(images == null)
                    setPosition(0);
                else
                    setPosition(images.length - 1);
            return;
        }
        _running = true;
        try {
            _timer.scheduleTimerSpec(this.spec);
        } catch(TVTimerScheduleFailedException e) {
            System.out.println("animation start got " + e);
        }
    }

    public void stop() {
        if(!_running)
            return;
        _timer.deschedule(this.spec);
        _running = false;
    }

    public boolean isAnimated() {
        return _running;
    }

    public synchronized void setPosition(int position) {
        ((Object[])_changed[0].data)[0] = new Integer(_position);
        _position = position;
        // The position is clamped to the frame range: with 5 frames, 9 becomes 4 and -3 becomes 0,
        // and with no frames it is 0.
        if(_position < 0)
            _position = 0;
        Image images[] = getBestAnimateContent(getInteractionState());
        if(images == null) {
            _position = 0;
        } else {
            if(_position >= images.length)
                _position = images.length - 1;
        }
        HLook look = getLook();
        if(look != null)
            look.widgetChanged(this, _changed);
    }

    public int getPosition() {
        return _position;
    }

    public void setRepeatCount(int count) {
        // Zero and negative counts other than REPEAT_INFINITE are ignored without an exception.
        if(count <= 0 && count != REPEAT_INFINITE)
            return;
        HChangeData changes[] = {
            new HChangeData(21, new Object[] {
                new Integer(_repeatCount)
            })
        };
        // While running, the pass count restarts, so the new limit is measured from now.
        if(_running)
            _repetitions = 0;
        _repeatCount = count;
        HLook look = getLook();
        if(look != null)
            look.widgetChanged(this, changes);
    }

    public int getRepeatCount() {
        return _repeatCount;
    }

    public void setDelay(int delay) {
        _delay = delay;
        if(_delay < 1)
            _delay = 1;
        // Delays below 1 become 1, so a delay of 3 gives a 300 ms period and a delay of 0 gives
        // 100 ms.
        _timestep = _delay * 100;
        // The spec is descheduled before its time changes and is rescheduled only while the
        // animation is running.
        _timer.deschedule(this.spec);
        this.spec.setTime(_timestep);
        if(isAnimated()) {
            try {
                _timer.scheduleTimerSpec(this.spec);
            } catch(TVTimerScheduleFailedException e) {
                System.out.println("animation setDelay got " + e);
            }
        }
    }

    public int getDelay() {
        return _delay;
    }

    public void setPlayMode(int mode) {
        if(mode != PLAY_REPEATING && mode != PLAY_ALTERNATING)
            throw new IllegalArgumentException();
        _playMode = mode;
    }

    public int getPlayMode() {
        return _playMode;
    }

    public void setVisible(boolean visible) {
        // Hiding deschedules the timer but leaves _running set, so showing the component again
        // reschedules it.
        if(!visible && isAnimated())
            _timer.deschedule(this.spec);
        if(visible && isAnimated()) {
            try {
                _timer.scheduleTimerSpec(this.spec);
            } catch(TVTimerScheduleFailedException e) {
                System.out.println("animation setVisible got " + e);
            }
        }
        super.setVisible(visible);
    }

    synchronized void step() {
        Image images[] = getBestAnimateContent(_state);
        if(images == null) {
            stop();
            return;
        }
        ((Object[])_changed[0].data)[0] = new Integer(_position);
        // With 3 frames in repeating mode, position 2 goes to 0 and counts a pass. In alternating
        // mode, position 2 stays at 2 with increment -1, then goes to 1 and 0, and from 0 moving
        // back it stays at 0 with increment 1, counting a pass at each end.
        int next = _position;
        int increment = _increment;
        next += increment;
        if(next >= images.length) {
            if(_repeatCount != REPEAT_INFINITE)
                _repetitions++;
            if(_playMode == PLAY_REPEATING) {
                next = 0;
                increment = 1;
            } else {
                next = images.length - 1;
                increment = -1;
            }
        }
        if(next < 0) {
            next = 0;
            increment = 1;
            if(_repeatCount != REPEAT_INFINITE)
                _repetitions++;
        }
        // When the limit is reached the timer stops, and the position and direction stay as they
        // were; the look is still notified.
        if(_repeatCount != REPEAT_INFINITE && _repetitions >= _repeatCount)
            stop();
        else {
            _position = next;
            _increment = increment;
        }
        HLook look = getLook();
        // Without a look there is nothing to draw, so the animation stops.
        if(look != null)
            look.widgetChanged(this, _changed);
        else
            stop();
    }

    private class Animo
        implements TVTimerWentOffListener {

        HStaticAnimation _animation;
        TVTimerSpec _spec;

        Animo(HStaticAnimation animation, TVTimerSpec timerSpec) {
            _animation = animation;
            _spec = timerSpec;
        }

        public void timerWentOff(TVTimerWentOffEvent event) {
            // Only events from this instance's own spec move the animation forward.
            if(_spec.equals(event.getTimerSpec()))
                _animation.step();
        }
    }

}
