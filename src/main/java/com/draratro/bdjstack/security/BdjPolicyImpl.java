/*
 * Acts as the Java security policy: it grants each piece of code the permissions of the current
 * application context's protection domain, and it maps classes to their application class loader.
 * The static initializer picks one of two modes once, by trying to find a helper method named
 * getParentClassLoader through reflection. If the method is found, getPermissions returns the
 * domain's permissions unchanged, and getAppClassLoader(Class) finds the loader by walking up
 * parent loaders. If it is not found, getPermissions returns a copy of the permissions plus an
 * AppPermission named by the application id, and records that permission against the context's IXC
 * class loader in apploaders, so the lookup can later find the loader through that permission.
 * Each resolved lookup is cached in subapploaders, which getAppClassLoader(ClassLoader),
 * getSubClassLoaders and cleanup read or prune.
 */
package com.draratro.bdjstack.security;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.gemstack.core.CoreAppClassLoader;
import com.draratro.gemstack.core.CoreAppContext;

import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.security.BasicPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

// define a custom policy for the AppPermission. 
public class BdjPolicyImpl extends Policy
{
    // constructor
    public BdjPolicyImpl()
    {

    }

    public PermissionCollection getPermissions(CodeSource codesource)
    {
        // The permissions come from the current application context; the codesource argument is
        // not consulted.
        CoreAppContext ctx = CoreAppContext.getContext();
        ProtectionDomain bdjdomain = ctx.getProtectionDomain();
        
        if(bdjdomain == null)
        {
            return null;
        }
        
        // A non-null reflected helper selects the mode that returns the domain's own collection
        // without adding a marker permission.
        if(getParentClassLoader != null)
        {
            // WM(PCTE)
            return bdjdomain.getPermissions();
        }

        // J2SE RI
        
        // copy the domain's permissions and add an AppPermission
        // that identifies the application's class loader.

        PermissionCollection bdjperms = new Permissions();

        // The permissions are copied into a new collection so that adding the AppPermission below
        // does not alter the domain's collection.
        Enumeration elementenum = bdjdomain.getPermissions().elements();
        while(elementenum.hasMoreElements())
        {
            bdjperms.add((Permission)elementenum.nextElement());
        }
        
        // BasicPermission equality compares class and name, so a later AppPermission with the same
        // application id matches this key in apploaders.
        Permission perm = new AppPermission(this,ctx.getCoreAppId().toString());
        bdjperms.add(perm);

        // When the context has no IXC loader, nothing is recorded, and a later
        // getAppClassLoader(Class) for this application returns null.
        ClassLoader classloader = (ClassLoader)ctx.getIxcClassLoader();
        if(classloader != null)
        {
            // the AppPermission is used as an unique key.
            apploaders.put(perm,classloader);
        }
    
        return bdjperms;
    }    

    public void refresh(){}

    public static ClassLoader getAppClassLoader(Class trusted)
    {
        
        // A class loaded directly by the application loader resolves at once, and nothing is
        // cached.
        ClassLoader classloader = trusted.getClassLoader();
        if(classloader instanceof CoreAppClassLoader)
        {
            return classloader;
        }
    
        if(getParentClassLoader != null)
        {
            // WM(PCTE)
            ClassLoader original = classloader;

            try {
                // Each step passes the current loader to the helper as a URLClassLoader; any
                // exception, including a failed cast, yields null.
                while((classloader != null) &&
                      (!(classloader instanceof CoreAppClassLoader)))
                {

                    classloader= (ClassLoader)getParentClassLoader.invoke(null,
                                                                          (URLClassLoader)classloader); 
                }
            } catch(Exception e) {
                e.printStackTrace();
                classloader = null;
            }

            // The original loader is cached only when a CoreAppClassLoader was reached; otherwise
            // control falls through to return null.
            if(classloader != null)
            {
                subapploaders.put(original,classloader);
                return classloader; 
            }
        } else {
            // J2SE RI

    
            // obtain the associated classloader from the AppPermission.
            Enumeration elementenum = 
                trusted.getProtectionDomain().getPermissions().elements();
    
            // The first AppPermission in the class's domain decides the result; if apploaders has
            // no entry for it, null is both cached and returned.
            while(elementenum.hasMoreElements())
            {
                Permission perm = (Permission)elementenum.nextElement();
    
                if(perm instanceof AppPermission)
                {
                    ClassLoader original = classloader;
                    classloader = (ClassLoader)apploaders.get(perm);
                    subapploaders.put(original,classloader);
                    return classloader;
                }
            }
        }
        return null;

    }

    
    /**
     * This is a cache lookup only, so it returns null for a loader that getAppClassLoader(Class)
     * has not resolved.
     */
    public static ClassLoader getAppClassLoader(ClassLoader classloader)
    {
        return (ClassLoader)subapploaders.get(classloader);
    }

    /**
     * Inverse lookup: collects every cached loader whose resolved application loader is the
     * target.
     */
    public static ClassLoader[] getSubClassLoaders(ClassLoader target) 
    {
        ArrayList classloaders = new ArrayList();
        Set keys = subapploaders.keySet();

        // Iterating a key set from Collections.synchronizedMap requires holding the map's lock, as
        // that library documents.
        synchronized (subapploaders) {
            for (Iterator i = keys.iterator(); i.hasNext(); ) {
                Object key = i.next();
                if (target == subapploaders.get(key)) {
                    classloaders.add(key);
                }
            }
        }
        return (ClassLoader[]) classloaders.toArray(
                new ClassLoader[classloaders.size()]);
    }
    
    public static void cleanup(ClassLoader classloader)
    {
        if(getParentClassLoader == null)
        {
            // J2SE RI
            Set keys = apploaders.keySet();
            // The keys are copied into an array first, so removing entries inside the loop does
            // not disturb the iteration.
            Object keyArray[] = keys.toArray();
	    int i;
            
            for (i = 0; i < keyArray.length; i++) {
                Object key = keyArray[i];
                if(classloader == apploaders.get(key))
                {
                    apploaders.remove(key);
                }
            }
    
            keys = subapploaders.keySet();
            keyArray = keys.toArray();
            
            for (i = 0; i < keyArray.length; i++) {
                Object key = keyArray[i];
                if(classloader == subapploaders.get(key))
                {
                    subapploaders.remove(key);
                }
            }
    
        }
        else
        {
            // WM(PCTE)
            Set keys = subapploaders.keySet();
            // In this mode apploaders is never filled, so only the sub-loader cache is pruned.
            Object keyArray[] = keys.toArray();
            for (int i = 0; i < keyArray.length; i++) {
                Object key = keyArray[i];
                if (classloader == subapploaders.get(key)) {
                    subapploaders.remove(key);
                }
            }
        }
    }

    /**
     * Weak keys let entries vanish once a key permission or loader is no longer referenced
     * elsewhere; the maps are synchronized.
     */
    private static Map apploaders = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Maps a class's own loader to the application loader it resolved to.
     */
    private static Map subapploaders = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Null selects the mode that uses AppPermission markers.
     */
    private static Method getParentClassLoader = null;
    /**
     * Caches the URLClassLoader Class object for the reflective lookup below.
     */
    static Class urlClassLoaderClass;
    static {
        // WM(PCTE)
        try {
            // call
            // com.ibm.oti.bdj.lang.BDJClassLoaderHelper.
            //      getParentClassLoader(URLClassLoader classloader) 
            getParentClassLoader = 
                Class.forName("com.ibm.oti.bdj.lang.BDJClassLoaderHelper").
                    getMethod("getParentClassLoader",
                                new Class[] { urlClassLoaderClass == null ? urlClassLoaderClass = classForName("java.net.URLClassLoader") : urlClassLoaderClass });
        } catch (Exception e) {
            // J2SE RI and CDC 1.0
            getParentClassLoader = null;

            // The failure is printed unless the profile reports CDC 1.0.
            if(SysProfile.isCDC10() != true)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so that the static
     * initializer can call this method without declaring the exception.
     */
    static Class classForName(String className) {
        Class result = null;
        try {
            result = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return result;
    }
    
    // AppPermission keeps a reference to the policy.
    private static class AppPermission extends BasicPermission
    {
        private final BdjPolicyImpl policy;
        AppPermission(BdjPolicyImpl policy,String id){
            super(id);this.policy = policy;
        }
    }
}
