package javax.tv.graphics;

public class AlphaColor extends java.awt.Color
{
    public AlphaColor(int r, int g, int b, int a) {
        super(r, g, b, a);
        throw new UnsupportedOperationException();
    }
}
