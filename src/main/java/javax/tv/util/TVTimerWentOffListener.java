/*
 * Called by TVTimerSpec.notifyListeners each time the spec goes off.
 */
package javax.tv.util;

import java.util.EventListener;

public interface TVTimerWentOffListener extends EventListener
{
    void timerWentOff(TVTimerWentOffEvent e);
}
