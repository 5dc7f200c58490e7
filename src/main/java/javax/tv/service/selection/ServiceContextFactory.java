package javax.tv.service.selection;

import com.draratro.gemstack.javax.tv.service.selection.ServiceContextFactoryImpl;

/**
 * The JavaTV entry point to service contexts.
 */
public abstract class ServiceContextFactory
{
    private static ServiceContextFactory instance = null;

    protected ServiceContextFactory()
    {
    }

    /**
     * Synchronized so concurrent first calls share one instance; the implementation is made lazily
     * on first use.
     */
    public static synchronized ServiceContextFactory getInstance()
    {
        if (instance == null)
            instance = new ServiceContextFactoryImpl();
        return instance;
    }

    /**
     * Returns the service contexts the caller may access.
     */
    public abstract ServiceContext[] getServiceContexts();
}
