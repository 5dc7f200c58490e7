/*
 * Told which widget changed and how; HAnimateLook responds by repainting it.
 */
package org.havi.ui;

public interface HLook
{
    void widgetChanged(HVisible visible, HChangeData[] changes);
}
