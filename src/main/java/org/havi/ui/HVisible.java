package org.havi.ui;

import java.awt.Component;
import java.awt.Image;

/**
 * A component drawn by a look, with animation content kept per interaction state.
 */
public class HVisible extends Component
{
    /**
     * Masked with ALL_STATES this gives slot 0 (0x80 & 0x07 = 0), the fallback slot.
     */
    private static final int NORMAL_STATE = 0x80;
    private static final int ALL_STATES = 0x07;

    protected int _state = NORMAL_STATE;
    private HLook look;
    /**
     * One slot for each value of the low three bits: 8 slots, indices 0 to 7.
     */
    private Image[][] animateContent = new Image[ALL_STATES + 1][];

    public HVisible(HLook look) {
        this.look = look;
    }

    public HVisible(HLook look, int x, int y, int width, int height) {
        this.look = look;
        setBounds(x, y, width, height);
    }

    public void setLook(HLook look) throws HInvalidLookException {
        this.look = look;
        repaint();
    }

    public HLook getLook() {
        return look;
    }

    public int getInteractionState() {
        return _state;
    }

    /**
     * ALL_STATES sets the content of every state; any other state sets its own.
     */
    public void setAnimateContent(Image[] images, int state) {
        // Exactly 0x07 shares one array among all eight slots. Other values use only their low
        // three bits, for example 0x81 goes to slot 1.
        if (state == ALL_STATES) {
            for (int i = 0; i < animateContent.length; i++) {
                animateContent[i] = images;
            }
        } else {
            animateContent[state & ALL_STATES] = images;
        }
    }

    /**
     * The content of the state, or that of the normal state when the state has none.
     */
    Image[] getBestAnimateContent(int state) {
        // Falls back to slot 0. The result is null when neither slot is set.
        Image[] images = animateContent[state & ALL_STATES];
        if (images == null) {
            images = animateContent[NORMAL_STATE & ALL_STATES];
        }
        return images;
    }
}
