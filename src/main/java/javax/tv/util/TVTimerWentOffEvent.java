/*
 * Passed to a spec's listeners when it goes off; its source is the timer that fired.
 */
package javax.tv.util;

import java.util.EventObject;

public class TVTimerWentOffEvent extends EventObject
{
    private TVTimerSpec spec;

    public TVTimerWentOffEvent(TVTimer source, TVTimerSpec spec) {
        super(source);
        this.spec = spec;
    }

    public TVTimerSpec getTimerSpec() {
        return spec;
    }
}
