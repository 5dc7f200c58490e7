/*
 * Mutable rectangle in normalised screen units. convertToDevicePixel turns it into device pixels,
 * and template preferences compare it through equals.
 */
package org.havi.ui;

/**
 * A rectangle in normalised screen coordinates; (0, 0, 1, 1) is the whole screen.
 */
public class HScreenRectangle
{
    public float x;

    public float y;

    public float width;

    public float height;

    public HScreenRectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Exact float comparison, so a rectangle computed as width 0.99999 does not equal one with
     * width 1.0.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof HScreenRectangle)) return false;
        HScreenRectangle r = (HScreenRectangle)obj;
        return (x == r.x) && (y == r.y) && (width == r.width) && (height == r.height);
    }

    /**
     * Weights x, y, width and height by 1, 31, 961 and 29791, the powers of 31 from 0 to 3;
     * overflow simply wraps.
     */
    public int hashCode() {
        return Float.floatToIntBits(x) + 31 * Float.floatToIntBits(y)
            + 961 * Float.floatToIntBits(width) + 29791 * Float.floatToIntBits(height);
    }

    public String toString() {
        return "HScreenRectangle[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}
