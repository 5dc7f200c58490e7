package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * An ordered list of services.
 */
public interface ServiceList
{
    public int size();

    /**
     * @throws IndexOutOfBoundsException if index is not within the list.
     */
    public Service getService(int index);

    /**
     * Returns the index of the service, or -1 when it is not in the list.
     */
    public int indexOf(Service service);

    public boolean contains(Service service);
}
