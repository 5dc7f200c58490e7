package com.draratro.mhpstack.javax.media;

import com.draratro.bdjstack.javax.media.controls.GainControl;
import com.draratro.gemstack.resources.ResourceManager;
import java.awt.Component;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;

public abstract class AbstractPlayer extends AbstractController implements javax.media.Player
{
    protected ResourceManager resourceManager;

    public void addControl(Object control) {
        throw new UnsupportedOperationException();
    }

    public void setGainControl(javax.media.GainControl gainControl) {
        throw new UnsupportedOperationException();
    }

    public void addAVResourceListener() {
        throw new UnsupportedOperationException();
    }

    public void removeAVResourceListener() {
        throw new UnsupportedOperationException();
    }

    public void postEvent(ControllerEvent event) {
        throw new UnsupportedOperationException();
    }

    public void postExternalEvent(ControllerEvent event) {
        throw new UnsupportedOperationException();
    }

    public void setTimeBase(TimeBase master, boolean check) throws IncompatibleTimeBaseException {
        throw new UnsupportedOperationException();
    }

    public void blockUntilStart(Time at) {
        throw new UnsupportedOperationException();
    }

    public DataSource getSource() {
        throw new UnsupportedOperationException();
    }

    public void setSource(DataSource source) throws IncompatibleSourceException {
        throw new UnsupportedOperationException();
    }

    public void setTargetState(int state) {
        throw new UnsupportedOperationException();
    }

    public void started() {
        throw new UnsupportedOperationException();
    }

    public void stopped() {
        throw new UnsupportedOperationException();
    }

    public void rateChanged(float rate) {
        throw new UnsupportedOperationException();
    }

    public void endOfMedia() {
        throw new UnsupportedOperationException();
    }

    public void updateDuration(long nanoseconds) {
        throw new UnsupportedOperationException();
    }

    public void positionChanged(long nanoseconds) {
        throw new UnsupportedOperationException();
    }

    public void starved() {
        throw new UnsupportedOperationException();
    }

    public java.awt.Component getVisualComponent() {
        throw new UnsupportedOperationException();
    }

    public javax.media.GainControl getGainControl() {
        throw new UnsupportedOperationException();
    }

    public java.awt.Component getControlPanelComponent() {
        throw new UnsupportedOperationException();
    }

    public void start() {
        throw new UnsupportedOperationException();
    }

    public void addController(Controller c) throws IncompatibleTimeBaseException {
        throw new UnsupportedOperationException();
    }

    public void removeController(Controller c) {
        throw new UnsupportedOperationException();
    }

    public int getState() {
        throw new UnsupportedOperationException();
    }

    public int getTargetState() {
        throw new UnsupportedOperationException();
    }

    public void realize() {
        throw new UnsupportedOperationException();
    }

    public void prefetch() {
        throw new UnsupportedOperationException();
    }

    public void deallocate() {
        throw new UnsupportedOperationException();
    }

    public void close() {
        throw new UnsupportedOperationException();
    }

    public Time getStartLatency() {
        throw new UnsupportedOperationException();
    }

    public Control[] getControls() {
        throw new UnsupportedOperationException();
    }

    public Control getControl(String forName) {
        throw new UnsupportedOperationException();
    }

    public void addControllerListener(ControllerListener l) {
        throw new UnsupportedOperationException();
    }

    public void removeControllerListener(ControllerListener l) {
        throw new UnsupportedOperationException();
    }

    public void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException {
        throw new UnsupportedOperationException();
    }

    public void syncStart(Time at) {
        throw new UnsupportedOperationException();
    }

    public void stop() {
        throw new UnsupportedOperationException();
    }

    public void setStopTime(Time stopTime) {
        throw new UnsupportedOperationException();
    }

    public Time getStopTime() {
        throw new UnsupportedOperationException();
    }

    public void setMediaTime(Time now) {
        throw new UnsupportedOperationException();
    }

    public Time getMediaTime() {
        throw new UnsupportedOperationException();
    }

    public long getMediaNanoseconds() {
        throw new UnsupportedOperationException();
    }

    public Time getSyncTime() {
        throw new UnsupportedOperationException();
    }

    public TimeBase getTimeBase() {
        throw new UnsupportedOperationException();
    }

    public Time mapToTimeBase(Time t) throws ClockStoppedException {
        throw new UnsupportedOperationException();
    }

    public float getRate() {
        throw new UnsupportedOperationException();
    }

    public float setRate(float factor) {
        throw new UnsupportedOperationException();
    }

    public Time getDuration() {
        throw new UnsupportedOperationException();
    }
}
