package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * An ordered list of services.
 */
public interface ServiceList
{
    /**
     * Valid indices for getService run from 0 to size() - 1.
     */
    public int size();

    /**
     * @throws IndexOutOfBoundsException if index is not within the list.
     */
    public Service getService(int index);
}
