package javax.tv.media;

import javax.media.Controller;
import javax.tv.locator.Locator;

public class MediaSelectSucceededEvent
{
    public MediaSelectSucceededEvent(Controller source, Locator[] selection) {
        throw new UnsupportedOperationException();
    }
}
