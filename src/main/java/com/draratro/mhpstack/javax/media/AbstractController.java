package com.draratro.mhpstack.javax.media;

import com.draratro.gemstack.core.CoreAppContext;

public abstract class AbstractController
{
    public void setContext(CoreAppContext context) {
        throw new UnsupportedOperationException();
    }

    public CoreAppContext getContext() {
        throw new UnsupportedOperationException();
    }
}
