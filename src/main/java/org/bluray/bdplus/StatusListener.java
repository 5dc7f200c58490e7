/*
 * Registered through Status.addListener; receive gets each int status value delivered.
 */
package org.bluray.bdplus;

public interface StatusListener
{
    void receive(int status);
}
