package com.draratro.bdjstack.javax.media.controls;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import org.havi.ui.HScreenPoint;

public class VideoDecoder
{
    public VideoDecoder() {
        throw new UnsupportedOperationException();
    }

    public Rectangle getClipRegion() {
        throw new UnsupportedOperationException();
    }

    public Point getPosition() {
        throw new UnsupportedOperationException();
    }

    public Dimension getVideoSize() {
        throw new UnsupportedOperationException();
    }

    public Dimension getInputVideoSize() {
        throw new UnsupportedOperationException();
    }

    public float[] getScalingFactors() {
        throw new UnsupportedOperationException();
    }

    public boolean transform(Rectangle source, Rectangle dest) {
        throw new UnsupportedOperationException();
    }

    public boolean transform(Rectangle clip, float hScale, float vScale, HScreenPoint position) {
        throw new UnsupportedOperationException();
    }
}
