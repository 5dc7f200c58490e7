package org.bluray.media;

import java.util.EventObject;

/**
 * Sent when a user operation is refused because the mask table masks it; the position is its
 * index in the table.
 */
public class UOMaskedEvent extends EventObject
{
    private int position;

    public UOMaskedEvent(Object source, int position) {
        super(source);
        // Index into the array from getMaskedUOTable, kept as given.
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
