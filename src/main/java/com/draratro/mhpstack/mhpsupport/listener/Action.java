/*
 * Callback that ListenerManager applies to each registered listener object.
 */
package com.draratro.mhpstack.mhpsupport.listener;

public interface Action
{
    void doIt(Object listener);
}
