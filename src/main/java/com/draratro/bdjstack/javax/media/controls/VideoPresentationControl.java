package com.draratro.bdjstack.javax.media.controls;

import java.awt.Component;
import org.dvb.media.VideoTransformation;

/**
 * Base of the controls that place the primary video on the screen.
 */
public class VideoPresentationControl
{
    /**
     * The transformation last applied, kept because the decoder does not report its clip region.
     */
    protected VideoTransformation _transformation;

    /**
     * The control has no user interface component.
     */
    public Component getControlComponent() {
        return null;
    }
}
