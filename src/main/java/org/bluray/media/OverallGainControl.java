package org.bluray.media;

/**
 * Gain of the audio mixer output: primary and secondary audio together.
 */
public interface OverallGainControl extends javax.media.GainControl
{
}
