package org.bluray.media;

public interface AudioMetadataControl
{

}
