package org.bluray.media;

public interface SubtitlingControl extends javax.media.Control
{
}
