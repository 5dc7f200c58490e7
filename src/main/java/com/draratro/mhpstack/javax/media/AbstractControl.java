package com.draratro.mhpstack.javax.media;

import java.awt.Component;

public interface AbstractControl
{
    Component getControlComponent();

    void reset();

    void dispose();
}
