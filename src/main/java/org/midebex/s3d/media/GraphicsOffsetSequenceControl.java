package org.midebex.s3d.media;

import javax.media.Control;

/**
 * Selects the offset sequence that sets the depth of the graphics plane.
 */
public interface GraphicsOffsetSequenceControl extends Control
{
    /**
     * The id of the offset sequence now setting the graphics plane's depth.
     */
    int getSequenceId();

    void setSequenceId(int id);

    void addOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener);

    void removeOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener);
}
