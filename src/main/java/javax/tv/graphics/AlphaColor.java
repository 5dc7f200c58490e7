package javax.tv.graphics;

/**
 * A colour with an alpha value, 255 opaque to 0 transparent.
 */
public class AlphaColor extends java.awt.Color
{
    public AlphaColor(int r, int g, int b, int a) {
        // Each component must be 0 to 255, or java.awt.Color throws IllegalArgumentException.
        super(r, g, b, a);
    }
}
