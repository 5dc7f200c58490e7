/*
 * A security manager that skips the property check for java.awt.* properties and for any property
 * outside a fixed list; the listed names and the java.* and os.* prefixes get the standard check.
 */
package com.draratro.bdjstack.security;

public class BdjSecurityManager extends SecurityManager
{
    public static void init()
    {
        System.setSecurityManager(new BdjSecurityManager());
    }

    public void checkPropertyAccess(String property)
    {
        // This test must come before the java. prefix test, because java.awt. names also start
        // with java.
        if( property.startsWith("java.awt.") ) {
            return;
        }
        if( property.equals("dvb.persistent.root") ||
            property.equals("bluray.bindingunit.root") ||
            property.equals("bluray.vfs.root") ||
            property.equals("user.name") ||
            property.equals("user.home") ||
            property.startsWith("java.") ||
            property.startsWith("os.") ) {
            super.checkPropertyAccess(property);
        }
    }
}
