package javax.tv.media;

import java.awt.Rectangle;

public class AWTVideoSize
{
    public AWTVideoSize(Rectangle source, Rectangle dest) {
        throw new UnsupportedOperationException();
    }

    public Rectangle getSource() {
        throw new UnsupportedOperationException();
    }

    public Rectangle getDestination() {
        throw new UnsupportedOperationException();
    }
}
