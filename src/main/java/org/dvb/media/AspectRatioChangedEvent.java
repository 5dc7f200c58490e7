package org.dvb.media;

/**
 * Sent when the aspect ratio of the decoded video changes.
 */
public class AspectRatioChangedEvent extends VideoFormatEvent
{
    private int newRatio;

    /**
     * The ratio is stored as given; no range is checked.
     */
    public AspectRatioChangedEvent(Object source, int newRatio) {
        super(source);
        this.newRatio = newRatio;
    }

    public int getAspectRatio() {
        return newRatio;
    }
}
