package com.draratro.mhpstack.mhpsupport.listener;

import com.draratro.gemstack.core.CoreAppContext;

public class ListenerManager
{
    public ListenerManager(boolean flag, int priority) {
        throw new UnsupportedOperationException();
    }

    public ListenerManager(String name, boolean flag, int priority) {
        throw new UnsupportedOperationException();
    }

    public void addListener(Object listener) {
        throw new UnsupportedOperationException();
    }

    public void addListener(Object listener, CoreAppContext context) {
        throw new UnsupportedOperationException();
    }

    public void removeListener(Object listener) {
        throw new UnsupportedOperationException();
    }

    public void call(Action action) {
        throw new UnsupportedOperationException();
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public void dispose() {
        throw new UnsupportedOperationException();
    }
}
