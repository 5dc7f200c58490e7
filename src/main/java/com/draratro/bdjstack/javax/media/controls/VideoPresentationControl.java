package com.draratro.bdjstack.javax.media.controls;

import java.awt.Component;
import org.dvb.media.VideoTransformation;

public class VideoPresentationControl
{
    protected VideoTransformation _transformation;

    public Component getControlComponent() {
        throw new UnsupportedOperationException();
    }
}
