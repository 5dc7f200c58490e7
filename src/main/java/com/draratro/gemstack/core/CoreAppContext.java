package com.draratro.gemstack.core;

import java.security.ProtectionDomain;

public class CoreAppContext
{
    public static CoreAppContext systemContext;

    public static CoreAppContext getContext() {
        throw new UnsupportedOperationException();
    }

    public CoreAppId getCoreAppId() {
        throw new UnsupportedOperationException();
    }

    public ProtectionDomain getProtectionDomain() {
        throw new UnsupportedOperationException();
    }

    public Object getIxcClassLoader() {
        throw new UnsupportedOperationException();
    }

    public Object getAppKey() {
        throw new UnsupportedOperationException();
    }
}
