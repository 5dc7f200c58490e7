package org.havi.ui;

import java.awt.Image;

public class HVisible
{
    protected int _state;

    public HVisible(HLook look) {
        throw new UnsupportedOperationException();
    }

    public HVisible(HLook look, int x, int y, int width, int height) {
        throw new UnsupportedOperationException();
    }

    public void setLook(HLook look) throws HInvalidLookException {
        throw new UnsupportedOperationException();
    }

    public HLook getLook() {
        throw new UnsupportedOperationException();
    }

    public int getInteractionState() {
        throw new UnsupportedOperationException();
    }

    public void setAnimateContent(Image[] images, int state) {
        throw new UnsupportedOperationException();
    }

    Image[] getBestAnimateContent(int state) {
        throw new UnsupportedOperationException();
    }

    public void setVisible(boolean visible) {
        throw new UnsupportedOperationException();
    }
}
