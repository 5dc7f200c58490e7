package org.bluray.media;

public interface PiPControl extends javax.media.Control
{
}
