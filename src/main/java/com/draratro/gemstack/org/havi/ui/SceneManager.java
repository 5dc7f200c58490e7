package com.draratro.gemstack.org.havi.ui;

public class SceneManager
{
    public static SceneManager getInstance() {
        throw new UnsupportedOperationException();
    }

    public void repaint() {
        throw new UnsupportedOperationException();
    }
}
