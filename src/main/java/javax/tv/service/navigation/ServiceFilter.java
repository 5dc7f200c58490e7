package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Chooses the services that SIManager.filterServices() lists.
 */
public abstract class ServiceFilter
{
    protected ServiceFilter()
    {
    }

    /**
     * Returns true when the service should appear in the filtered list.
     */
    public abstract boolean accept(Service service);
}
