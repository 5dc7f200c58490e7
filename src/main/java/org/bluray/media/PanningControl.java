package org.bluray.media;

public interface PanningControl extends javax.media.Control
{
}
