/*
 * Event carrying which of four load outcomes, codes 40 to 43, an image reached; the constructor
 * accepts any int and getID returns it unchanged.
 */
package org.havi.ui.event;

/**
 * Reports how loading an HBackgroundImage (the source) ended.
 */
public class HBackgroundImageEvent extends java.util.EventObject
{
    public static final int BACKGROUNDIMAGE_LOADED = 40;

    public static final int BACKGROUNDIMAGE_FILE_NOT_FOUND = 41;

    public static final int BACKGROUNDIMAGE_IOERROR = 42;

    public static final int BACKGROUNDIMAGE_INVALID = 43;

    private final int id;

    public HBackgroundImageEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
