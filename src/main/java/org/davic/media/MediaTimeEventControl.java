package org.davic.media;

public interface MediaTimeEventControl extends javax.media.Control
{
}
