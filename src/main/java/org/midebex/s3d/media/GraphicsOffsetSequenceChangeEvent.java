package org.midebex.s3d.media;

public class GraphicsOffsetSequenceChangeEvent
{
    public GraphicsOffsetSequenceChangeEvent(GraphicsOffsetSequenceControl source, int sequenceId) {
        throw new UnsupportedOperationException();
    }
}
