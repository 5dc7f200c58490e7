package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.sound.SoundManager;
import com.draratro.mhpstack.javax.media.AbstractControl;

import java.awt.Component;

/**
 * Position of a sound player's mixer channel: left -1.0 to right 1.0, rear -1.0 to front 1.0,
 * 0.0 the centre. Values outside are clamped. The position is kept while the player holds no
 * channel and applied to the channel it is pointed at.
 */
public class PanningControl implements org.bluray.media.PanningControl, AbstractControl
{
    private int channel = -1;
    private float leftRight = 0.0f;
    private float frontRear = 0.0f;

    public PanningControl() {
    }

    /**
     * Points the control at a mixer channel and applies the position to it; -1 detaches it.
     */
    public synchronized void setChannel(int channel) {
        // Set before apply, so the stored position goes to the new channel.
        this.channel = channel;
        apply();
    }

    public synchronized void setLeftRight(float leftRight) {
        this.leftRight = clamp(leftRight);
        apply();
    }

    public synchronized float getLeftRight() {
        return leftRight;
    }

    public synchronized void setFrontRear(float frontRear) {
        this.frontRear = clamp(frontRear);
        apply();
    }

    public synchronized float getFrontRear() {
        return frontRear;
    }

    public synchronized void setPosition(float x, float y) {
        leftRight = clamp(x);
        frontRear = clamp(y);
        apply();
    }

    public Component getControlComponent() {
        return null;
    }

    /**
     * Also moves the current channel back to the centre.
     */
    public void reset() {
        setPosition(0.0f, 0.0f);
    }

    public void dispose() {
    }

    private void apply() {
        // Without a channel the position is only stored; setChannel applies it later.
        if (channel != -1) {
            SoundManager.getInstance().setPanning(channel, leftRight, frontRear);
        }
    }

    private static float clamp(float v) {
        // Example: 1.5 becomes 1.0, -2.0 becomes -1.0, and 0.3 stays 0.3.
        return (v < -1.0f) ? -1.0f : ((v > 1.0f) ? 1.0f : v);
    }
}
