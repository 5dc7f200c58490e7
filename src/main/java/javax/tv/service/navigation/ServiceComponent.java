package javax.tv.service.navigation;

import javax.tv.service.SIElement;
import javax.tv.service.Service;

/**
 * An elementary stream of a service: for BD-J, a video, audio or subtitle stream of a play item.
 */
public interface ServiceComponent extends SIElement
{
    /**
     * Returns the language of the stream, or null when it has none.
     */
    public String getAssociatedLanguage();

    /**
     * Returns the service, that is the title, this stream belongs to.
     */
    public Service getService();
}
