package org.dvb.media;

public interface BackgroundVideoPresentationControl
{

}
