package javax.tv.media;

import javax.media.Control;
import javax.tv.locator.Locator;

/**
 * Selects the components (streams) a player presents and reports completed selections.
 */
public interface MediaSelectControl extends Control
{
    Locator[] getCurrentSelection();

    /**
     * Listeners get a MediaSelectEvent, such as MediaSelectSucceededEvent, when a selection
     * completes.
     */
    void addMediaSelectListener(MediaSelectListener listener);

    void removeMediaSelectListener(MediaSelectListener listener);
}
