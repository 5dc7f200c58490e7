package org.midebex.s3d.media;

public interface AlignedSubtitleControl
{

}
