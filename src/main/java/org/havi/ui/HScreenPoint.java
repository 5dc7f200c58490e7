/*
 * Mutable pair of normalised coordinates with value equality, so instances can serve as keys or be
 * compared by content.
 */
package org.havi.ui;

/**
 * A point in normalised screen coordinates, 0.0 to 1.0 across the screen.
 */
public class HScreenPoint
{
    public float x;

    public float y;

    public HScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Uses float ==, so a point with a NaN coordinate never equals anything.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof HScreenPoint)) return false;
        HScreenPoint p = (HScreenPoint)obj;
        return (x == p.x) && (y == p.y);
    }

    public int hashCode() {
        // Combines the raw bit patterns of both floats, weighting y by 31.
        return Float.floatToIntBits(x) + 31 * Float.floatToIntBits(y);
    }

    public String toString() {
        return "HScreenPoint[" + x + ", " + y + "]";
    }
}
