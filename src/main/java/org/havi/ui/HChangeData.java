package org.havi.ui;

/**
 * One change reported to a look: a hint saying what changed and the data that goes with it.
 */
public class HChangeData
{
    public int hint;
    public Object data;

    /**
     * Fields are public and stored as given; data may be null.
     */
    public HChangeData(int hint, Object data) {
        this.hint = hint;
        this.data = data;
    }
}
