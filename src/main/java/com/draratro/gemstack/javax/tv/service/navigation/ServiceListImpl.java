package com.draratro.gemstack.javax.tv.service.navigation;

import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceList;

public class ServiceListImpl implements javax.tv.service.navigation.ServiceList
{
    public ServiceListImpl(int capacity) {
        throw new UnsupportedOperationException();
    }

    public ServiceListImpl(Service[] services) {
        throw new UnsupportedOperationException();
    }

    public void addService(Service service) {
        throw new UnsupportedOperationException();
    }
}
