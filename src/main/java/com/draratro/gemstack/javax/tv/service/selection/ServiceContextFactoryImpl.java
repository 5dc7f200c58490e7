package com.draratro.gemstack.javax.tv.service.selection;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;

/**
 * Hands out the one service context of the player, the title context. It is made on first use.
 */
public class ServiceContextFactoryImpl extends ServiceContextFactory
{
    private ServiceContextImpl context = null;

    public ServiceContextFactoryImpl()
    {
    }

    /**
     * The player has only the title context, so no further context can be made.
     */
    public ServiceContext createServiceContext()
        throws InsufficientResourcesException, SecurityException
    {
        throw new InsufficientResourcesException("only the title context is available");
    }

    public ServiceContext[] getServiceContexts()
    {
        return new ServiceContext[] { getTitleContext() };
    }

    private synchronized ServiceContextImpl getTitleContext()
    {
        if (context == null)
        {
            context = new ServiceContextImpl();
            context.init();
        }
        return context;
    }
}
