package com.draratro.mhpstack.mhpsupport.appsupport;

public class StaticManager
{
    public StaticManager(Object initial) {
        throw new UnsupportedOperationException();
    }

    public void setStatic(Object value) {
        throw new UnsupportedOperationException();
    }

    public Object getStatic() {
        throw new UnsupportedOperationException();
    }
}
