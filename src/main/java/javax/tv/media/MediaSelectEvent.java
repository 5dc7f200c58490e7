package javax.tv.media;

import java.util.EventObject;

import javax.media.Controller;
import javax.tv.locator.Locator;

/**
 * Reports the end of a media selection made on a Controller.
 */
public abstract class MediaSelectEvent extends EventObject
{
    private Locator[] selection;

    public MediaSelectEvent(Controller source, Locator[] selection) {
        super(source);
        // The array is kept and returned as given, so changes to it by either side are visible to
        // the other.
        this.selection = selection;
    }

    public Controller getController() {
        // The cast holds because the constructor accepts only a Controller as source.
        return (Controller) getSource();
    }

    public Locator[] getSelection() {
        return selection;
    }
}
