package org.bluray.media;

public interface PlaybackControl extends javax.media.Control
{
}
