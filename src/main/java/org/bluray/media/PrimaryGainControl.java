package org.bluray.media;

/**
 * Gain of the primary audio in the player's audio mixer.
 */
public interface PrimaryGainControl extends javax.media.GainControl
{
}
