/*
 * Listener with one callback, told of component updates with a forced flag.
 */
package com.draratro.bdjstack.javax.tv.service.navigation;

public interface ServiceComponentListener
{
    void componentsUpdate(boolean forced);
}
