/*
 * Callback receiving each change of the graphics plane's offset sequence.
 */
package org.midebex.s3d.media;

public interface GraphicsOffsetSequenceChangeListener
{
    void offsetSequenceChange(GraphicsOffsetSequenceChangeEvent event);
}
