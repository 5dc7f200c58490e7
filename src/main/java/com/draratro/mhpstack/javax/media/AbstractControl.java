/*
 * Adds a visual component, reset and dispose to the JMF Control interface.
 */
package com.draratro.mhpstack.javax.media;

import java.awt.Component;

public interface AbstractControl extends javax.media.Control
{
    Component getControlComponent();

    void reset();

    void dispose();
}
