package org.havi.ui;

public class HScreenPoint
{
    public float x;

    public float y;

    public HScreenPoint(float x, float y) {
        throw new UnsupportedOperationException();
    }
}
