package org.havi.ui;

public class HScreenRectangle
{
    public float x;

    public float y;

    public float width;

    public float height;

    public HScreenRectangle(float x, float y, float width, float height) {
        throw new UnsupportedOperationException();
    }
}
