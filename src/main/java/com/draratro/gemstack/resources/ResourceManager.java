package com.draratro.gemstack.resources;

public class ResourceManager
{
    public static ResourceManager getInstance() {
        throw new UnsupportedOperationException();
    }

    public Object getClient(int resource) {
        throw new UnsupportedOperationException();
    }

    public boolean isOwner(Object client, int resource) {
        throw new UnsupportedOperationException();
    }

    public boolean isOwner(Object client, int resource, Object appKey) {
        throw new UnsupportedOperationException();
    }

    public boolean isFree(Object device, int resource) {
        throw new UnsupportedOperationException();
    }

    public boolean reserve(Object client, int resource) {
        throw new UnsupportedOperationException();
    }

    public void release(Object client, int resource, Object appKey) {
        throw new UnsupportedOperationException();
    }
}
