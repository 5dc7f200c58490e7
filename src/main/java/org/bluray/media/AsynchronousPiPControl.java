package org.bluray.media;

public interface AsynchronousPiPControl
{

}
