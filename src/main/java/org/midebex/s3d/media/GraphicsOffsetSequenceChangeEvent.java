package org.midebex.s3d.media;

import java.util.EventObject;

/**
 * Sent by a GraphicsOffsetSequenceControl when the offset sequence of the graphics plane changes.
 */
public class GraphicsOffsetSequenceChangeEvent extends EventObject
{
    /**
     * Kept typed as well as in EventObject's own field; getSource returns this copy.
     */
    private final GraphicsOffsetSequenceControl source;
    private final int sequenceId;

    public GraphicsOffsetSequenceChangeEvent(GraphicsOffsetSequenceControl source, int sequenceId) {
        super(source);
        this.source = source;
        this.sequenceId = sequenceId;
    }

    public Object getSource() {
        return source;
    }

    /**
     * @return the offset sequence id now in use
     */
    public int getSequenceId() {
        return sequenceId;
    }
}
