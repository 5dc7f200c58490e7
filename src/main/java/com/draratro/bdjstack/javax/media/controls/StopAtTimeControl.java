/*
 * Declares a single no-argument callback that implementers receive, returning nothing.
 */
package com.draratro.bdjstack.javax.media.controls;

public interface StopAtTimeControl
{
    void stopAtTimeEvent();
}
