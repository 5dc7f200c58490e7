package org.midebex.s3d.media;

public interface GraphicsOffsetSequenceControl
{
    int getSequenceId();

    void setSequenceId(int id);

    void addOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener);

    void removeOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener);
}
