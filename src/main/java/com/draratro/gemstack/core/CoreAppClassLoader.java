package com.draratro.gemstack.core;

/**
 * Base of the class loaders that load an application's own classes. The security policy finds the
 * application of a class by walking up to the CoreAppClassLoader that loaded it.
 */
public class CoreAppClassLoader extends ClassLoader
{
    /**
     * Protected, so only application class loaders are created from this class.
     */
    protected CoreAppClassLoader(ClassLoader parent)
    {
        super(parent);
    }
}
