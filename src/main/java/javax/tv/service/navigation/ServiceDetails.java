package javax.tv.service.navigation;

import javax.tv.service.SIElement;
import javax.tv.service.Service;

/**
 * The details of a service; for BD-J, a playlist of a title.
 */
public interface ServiceDetails extends SIElement
{
    /**
     * Returns the service, that is the title, this playlist belongs to.
     */
    public Service getService();
}
