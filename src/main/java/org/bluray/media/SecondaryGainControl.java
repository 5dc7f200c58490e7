package org.bluray.media;

/**
 * Gain of the secondary audio in the player's audio mixer.
 */
public interface SecondaryGainControl extends javax.media.GainControl
{
}
