package javax.tv.media;

import java.awt.Rectangle;

/**
 * A part of the source video (in its pixels) and the screen rectangle it is shown in.
 */
public class AWTVideoSize
{
    private final Rectangle source;
    private final Rectangle dest;

    public AWTVideoSize(Rectangle source, Rectangle dest) {
        // Copied in and out, so callers' rectangles never alias this size's state.
        this.source = new Rectangle(source);
        this.dest = new Rectangle(dest);
    }

    public Rectangle getSource() {
        return new Rectangle(source);
    }

    public Rectangle getDestination() {
        return new Rectangle(dest);
    }

    public boolean equals(Object other) {
        if (!(other instanceof AWTVideoSize)) return false;
        AWTVideoSize size = (AWTVideoSize)other;
        return source.equals(size.source) && dest.equals(size.dest);
    }

    public int hashCode() {
        // Equal sizes have equal source and destination rectangles, so they also have equal
        // hashes.
        return source.hashCode() ^ dest.hashCode();
    }
}
