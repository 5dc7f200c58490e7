package org.havi.ui;

/**
 * The look of animations: a change of the animation redraws it.
 */
public class HAnimateLook implements HLook
{
    public HAnimateLook() {
    }

    public void widgetChanged(HVisible visible, HChangeData[] changes) {
        // Any change, whatever its hints, repaints the whole visible.
        visible.repaint();
    }
}
