package javax.tv.media;

import javax.media.Controller;
import javax.tv.locator.Locator;

/**
 * The selection completed: the Controller now presents the selected components.
 */
public class MediaSelectSucceededEvent extends MediaSelectEvent
{
    /**
     * The selection lists the components the Controller now presents.
     */
    public MediaSelectSucceededEvent(Controller source, Locator[] selection) {
        super(source, selection);
    }
}
