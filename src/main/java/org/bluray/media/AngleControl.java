package org.bluray.media;

public interface AngleControl
{

}
