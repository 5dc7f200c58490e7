/*
 * Keeps services in a growable vector in the order they were added, and getService reads them back
 * by position.
 */
package com.draratro.gemstack.javax.tv.service.navigation;

import java.util.Vector;

import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceList;

/**
 * A list of services in the order they were added.
 */
public class ServiceListImpl implements ServiceList
{
    private Vector services;

    /**
     * The capacity only sizes the vector at first; addService can still add more services.
     */
    public ServiceListImpl(int capacity)
    {
        services = new Vector(capacity);
    }

    public ServiceListImpl(Service[] services)
    {
        this(services.length);
        for (int i = 0; i < services.length; i++)
            this.services.addElement(services[i]);
    }

    public void addService(Service service)
    {
        services.addElement(service);
    }

    public int size()
    {
        return services.size();
    }

    public Service getService(int index)
    {
        // For example, index 3 on a list of size 3 fails here with a message naming the index.
        if (index < 0 || index >= services.size())
            throw new IndexOutOfBoundsException("index " + index);
        return (Service)services.elementAt(index);
    }
}
