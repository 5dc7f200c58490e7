package com.draratro.gemstack.javax.tv.service.selection;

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

    public ServiceContext[] getServiceContexts()
    {
        // Always one element, the same context on every call.
        return new ServiceContext[] { getTitleContext() };
    }

    private synchronized ServiceContextImpl getTitleContext()
    {
        if (context == null)
        {
            context = new ServiceContextImpl();
            // init() runs inside the lock, once, before any caller receives the context.
            context.init();
        }
        return context;
    }
}
