/*
 * Adds asynchronous picture-in-picture behaviour on top of PiPControl. While the player is
 * started, only async secondary video streams may be selected. Each successful selection records a
 * wall-clock start time that getElapsedTime measures from. stop hides a visible display and
 * remembers that in undisplay, so start can show it again. start also re-applies the remembered
 * stream number. pause and resume do nothing.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

import javax.media.Player;
import javax.media.Time;

import org.bluray.media.StreamNotAvailableException;

public class AsynchronousPiPControl extends PiPControl
    implements org.bluray.media.AsynchronousPiPControl {

    // ctor.
    public AsynchronousPiPControl(AbstractPlayer player) {
	super(player);
    }

    // overrides
    public void setDisplay(boolean display) {
	super.setDisplay(display);
	// Any explicit display change clears the remembered hide, so a later start won't re-show
	// something the caller chose to hide. stop calls super.setDisplay directly so the flag
	// survives.
	undisplay = false;
    }

    public void start() {
	// selectNumber comes from PiPControl. If re-selecting fails, the control is reset, which also
	// clears the start time.
	if (selectNumber != -1) {
	    try {
		selectStreamNumber(selectNumber);
	    } catch (StreamNotAvailableException ex) {
		ex.printStackTrace();
		reset();
	    }
	}

	if (undisplay) {
	    setDisplay(true);
	}
    }

    public void stop() {
	if (getDisplay()) {
	    super.setDisplay(false);
	    undisplay = true;
	}
    }

    public void pause(){}
    public boolean resume(){return false;}

    public Time getElapsedTime() {
	synchronized (asynchronousPiPControlClass == null ? 
		asynchronousPiPControlClass = classForName
		("com.draratro.bdjstack.javax.media.controls.AsynchronousPiPControl"):
		asynchronousPiPControlClass) {
	    // -1 means no stream has been selected since construction, reset or dispose, so zero
	    // elapsed time is reported.
	    if (startTime == -1) {
		return new Time(0L);
	    }
	    
	    // javax.media.Time takes nanoseconds, so milliseconds are multiplied by one million; for
	    // example 1500 ms becomes 1,500,000,000 ns, which is 1.5 s.
	    long elapsedTime =
		(System.currentTimeMillis() - startTime) * 1000L * 1000L;
	    return new Time(elapsedTime);
	}
    }

    private void setStartTime(long startTime) {
	this.startTime = startTime;
    }

    public void selectStreamNumber(int streamNumber)
	throws StreamNotAvailableException {

	// The async-stream check applies only while the player is Started; in other states any stream
	// number is passed to the superclass.
	if (player.getState() == Player.Started &&
	    !PlaybackControlEngine.getInstance().
	    isSecondaryVideoAsyncStream(streamNumber)) {
	    throw new StreamNotAvailableException
		("not async secondary video stream:" + streamNumber);
	}
	    
	super.selectStreamNumber(streamNumber);
	// The start time is stamped only after the superclass selection returns. A thrown exception
	// leaves the earlier start time as it was.
	setStartTime(System.currentTimeMillis());
    }

    public void reset() {
	super.reset();
	startTime = -1;
    }

    public void dispose() {
	super.dispose();
	startTime = -1;
    }

    // private
    static Class asynchronousPiPControlClass;

    private long startTime = -1;
    private boolean undisplay = false;
    
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
