package com.draratro.bdjstack.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class URLClassPath {
    private Stack urls = new Stack();
    private ArrayList loaders = new ArrayList();
    private HashMap lmap = new LinkedHashMap();
    private boolean verify;
    private ClassLoader loader = null;
    
    private static Hashtable jarFileMap = new Hashtable();
    private static Hashtable verifierMap = new Hashtable();
    private static Hashtable classLoaderMap = new Hashtable();

    public URLClassPath(URL[] urls, boolean verify, ClassLoader loader) {
	push(urls);
	this.verify = verify;
	this.loader = loader;
    }

    public void addClassPath(URL url){
        synchronized (urls) {
            if(urls.search(url) == -1)
                urls.push(url);
        }
    }

    public static synchronized void notifyAppCacheUpdated() {
    	Enumeration elem = new Hashtable(classLoaderMap).elements();
    	while (elem.hasMoreElements()) {
    		HashSet classLoaders = (HashSet)elem.nextElement();
    		Iterator iter = classLoaders.iterator();
    		while (iter.hasNext()) {
    			XletClassLoader xclloader = (XletClassLoader)iter.next();
    			xclloader.reloadJarFile();
    		}
    	}    	
    }
    
    public synchronized void reloadJarFile() {
    	Object[] mapKeys = lmap.keySet().toArray();
    	for (int i = mapKeys.length - 1; i >= 0; i--) {
    		URL url = (URL)mapKeys[i];
    		Loader opened = (Loader)lmap.get(url);
			// Re-queues every URL that had a loader on the search path, last first so that the search
			// order stays, and drops the cached jars of every opened loader, also the JDK's copy that
			// the resources' jar: URLs read, so the next lookup reopens the files.
			if (loaders.contains(opened))
			    urls.push(url);
			if (opened == null)
			    continue;
			try {
			    JarURLConnection uc = (JarURLConnection)opened.getBaseURL().openConnection();
			    String filekey = uc.getJarFileURL().getFile();
			    jarFileMap.remove(filekey);
			    verifierMap.remove(filekey);
			    classLoaderMap.remove(filekey);
			    uc.getJarFile().close();
			} catch (IOException e) {
			    // a jar that no longer opens has no copy left
			}
    	}

    	loaders.clear();
        lmap.clear();
    }
    
    /*
     * Searches for the resource with the specified name on the URL search path.
     */
    
    static Class urlClassPathClass = null;
    
    public Resource getResource(String name, boolean check) {
    	// Locks on the class object so that all URLClassPath instances share one lookup lock,
    	// serialising use of the static jar, verifier and loader maps.
    	Class c = urlClassPathClass == null ? (urlClassPathClass = classForName("com.draratro.bdjstack.core.URLClassPath")) :  urlClassPathClass;
	synchronized(c) {
	Loader loader;
	// getLoader(i) opens loaders lazily; null means the URL stack is exhausted, ending the search.
	for (int i = 0; (loader = getLoader(i)) != null; i++) {
	    	Resource res = loader.getResource(name, check);
	    	if (res != null) {
			return res;
	    	}
       }
       return null;
    }
    }
    	

    public Resource getResource(String name) {
	return getResource(name, true);
    }

    /*
     * Finds Loader at the specified position in the URL search path.
     */
    private synchronized Loader getLoader(int index) {
	// Pops URLs until a loader exists at this index; URLs that fail to open or already have a
	// loader are skipped without taking a slot.
	while (loaders.size() < index + 1) {
	    // Pop the next URL from the URL search path
	    URL url;
	    try {
                synchronized (urls) {
		    url = (URL)urls.pop();
                }
	    } catch (EmptyStackException e) {
		return null;
	    }

	    // Skip this URL if it already has a Loader
	    if (lmap.containsKey(url)) {
		continue;
	    }
	    
	    Loader loader;
	    try {
		loader = getLoader(url);
		
		// Loader created so push any Class-Path URLs that should be
		// searched next
		URL[] urls = loader.getClassPath();
		if (urls != null) {
	   	    push(urls);
		}
	    } catch (IOException e) {
		// Silently ignore
		continue;
	    }
	    // Finally, add the Loader to the search path.
	    loaders.add(loader);
	    lmap.put(url, loader);
	}
	return (Loader)loaders.get(index);
    }

    private Loader getLoader(final URL url) throws IOException {
	try {
	    return (Loader)AccessController.doPrivileged(new PrivilegedExceptionAction() {
		public Object run() throws IOException {
		    if ("jar".equals(url.getProtocol())) {
	    		// Here is an URL esp. created for the JAR file with the 
	    		//	  following format. 
	    		// "jar:file:/.../abc.jar!/" to contain the basepath
			String u = url.toString();
			// Everything after "!/" becomes the entry prefix; e.g. "jar:file:/d/a.jar!/lib/"
			// yields basepath "lib/".
			String basepath = u.substring(u.indexOf("!/") + 2);
			return new JarLoaderWithBase(url, lmap, basepath, verify, loader);
		    } else {
	    		// Plain URL of a JAR file, e.g. "file:/.../abc.jar"
			return new JarLoader(url, lmap, verify, loader);
		    }
		}
	    });
	} catch (java.security.PrivilegedActionException e) {
	    // Only IOException can come from run(), so the cast holds.
	    throw (IOException)e.getException();
	}
    }

    /*
     * Pushes the specified URLs onto the list of unopened URLs.
     */
    private void push(URL[] urls) {
        synchronized (this.urls) {
	    // Pushed in reverse so that urls[0] ends on top and is popped first, keeping the given
	    // search order.
	    for (int i = urls.length - 1; i >= 0; i--) {
            this.urls.push(urls[i]);
	    }
        }
    }

    URL checkURL(URL url) {
	try {
	    check(url);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

	return url;
    }

    /*
     * Check whether the resource specified by the URL can be accessed
     */
    static void check(URL url) throws IOException {
	SecurityManager security = System.getSecurityManager();
	if (security != null) {
	    Permission perm = url.openConnection().getPermission();
	    if (perm != null) {
		try {
		    security.checkPermission(perm);
		} catch (SecurityException se) {
		    throw se;
		}
	    }
	}
    }

    /*
     * Returns the JarFile already opened for this file name, or opens it,
     *   and records the ClassLoader that uses it.
     */
    static synchronized JarFile getJarFileFromMap(String filename, boolean verify,
					 ClassLoader classLoader) throws IOException {
	// Entries are weak, so a JarFile no longer referenced elsewhere can be collected and is then
	// reopened here.
	WeakReference reft = (WeakReference)jarFileMap.get(filename);
	JarFile jar = (reft == null) ? null : (JarFile)reft.get();
	if (jar != null) {
		// the same filename with the same JarFile reference
		HashSet classLoaders = (HashSet)classLoaderMap.get(filename);
		// Records every loader sharing this jar so that cleanup keeps the entry until the last one
		// is gone.
		classLoaders.add(classLoader);
		return jar;
	} else {        	
		JarFile jarfile =  new JarFile(filename, verify);
		jarFileMap.put(filename, new WeakReference(jarfile));
	    
		// remember the jarfile is opened by this class loader.
		HashSet classLoaders = new HashSet();
		classLoaders.add(classLoader);
	    
		classLoaderMap.put(filename, classLoaders);
		return jarfile;
	}
    }	

    /**
     * Removes xcl from each jar's user set and drops the jar, verifier and user entries once no
     * loader remains.
     */
    static synchronized void cleanup(ClassLoader xcl) {
	    String filename;
	    Enumeration elem = classLoaderMap.keys();
	    while (elem.hasMoreElements()) {
	    	filename = (String)elem.nextElement();
	    	HashSet classLoaders = (HashSet)classLoaderMap.get(filename);
	    	// this classLoader is related to this classLoaders
			if (classLoaders != null && classLoaders.contains(xcl)) {
				classLoaders.remove(xcl);    			
	    		if (classLoaders.size() == 0) {
					jarFileMap.remove(filename);
					verifierMap.remove(filename);
					classLoaderMap.remove(filename);
	    		}           						
			}
	    }       	
    }	

    static synchronized void clearMap() {
	    jarFileMap.clear();
	    verifierMap.clear();
	    classLoaderMap.clear();
    }	

    /*
     * Returns BDJarVerifier instance associated with the given URL.
     */
    static synchronized BDJarVerifier getJarVerifier(URL url) {
	    // Keyed by URL path, so all loaders for one file share one verifier while it stays
	    // reachable.
	    WeakReference verifier = (WeakReference)verifierMap.get(url.getPath());
	    BDJarVerifier bdj = (verifier == null) ? null : (BDJarVerifier)verifier.get();
	    if (bdj != null) {
		    return bdj;
	    }
	    else {
		    BDJarVerifier bdjar = new BDJarVerifier(url);
		    verifierMap.put(url.getPath(), new WeakReference(bdjar));
		    return bdjar;
	    }
    }	
    /**
     * Looks up a class by name.
     */
    static Class classForName(String name) {
	    try {
		    return Class.forName(name);
	    } catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
	    }
    }
    
    private static class Loader {
	private final URL base;

	/*
	 * Creates a new Loader for the specified URL.
	 */
	Loader(URL url) {
	    base = url;
	}

	/*
	 * Returns the base URL for this Loader.
	 */
	URL getBaseURL() {
	    return base;
	}

	Resource getResource(final String name, boolean check) {

	    final URL url;
	    try {
		url = new URL(base, name);
	    } catch (MalformedURLException e) {
		// The message is the literal "name", not the requested name.
		throw new IllegalArgumentException("name");
	    }
	    final URLConnection uc;
	    try {
		if (check) {
		    URLClassPath.check(url);
		}
		uc = url.openConnection();
	    } catch (Exception e) {		
		return null;
	    }
	    return new Resource() {
		String getName() { return name; }
		URL getURL() { return url; }
		URL getCodeSourceURL() { return base; }
		InputStream getInputStream() throws IOException {
		    return uc.getInputStream();
		}
		int getContentLength() throws IOException {
		    return uc.getContentLength();
		}
	    };
	}

	Resource getResource(final String name) {
	    return getResource(name, true);
	}

	/**
	 * Returns the Class-Path URLs from the Loader's JAR manifest,
	 * or null if none.
	 */
	URL[] getClassPath() throws IOException {
	    return null;
	}
    }

    /*
     * Loader for a jar: URL pointing into a JAR file; entry names
     *   are resolved relative to the base path after "!/".
     */
    private static class JarLoaderWithBase extends Loader {
	private JarFile jar;
	private URL csu;
	private JarIndex index;
	private HashMap lmap;
	private String basepath;
	private boolean verify;
	private BDJarVerifier verifier = null; 
	private ClassLoader loader;        

	JarLoaderWithBase(URL url, HashMap loaderMap,
	     String bpath, boolean verify, ClassLoader cl) throws IOException {
	    // Strips the leading "jar:" and rebuilds the URL, keeping the part after "!/".
	    super(new URL("jar", "", -1, url.toString().substring(4)));
	    
	    String sjar = url.toString();
	    // Takes the text between "jar:" and "!/" as the URL of the jar file itself.
	    URL sjarURL = new URL(sjar.substring(4, sjar.indexOf("!/")));
	    this.verify = verify;        	
	    loader = cl;
	    if (this.verify) {
	    	verifier = URLClassPath.getJarVerifier(sjarURL);
	    }
	    jar = getJarFile(sjarURL);
	    basepath = bpath;
	    index = JarIndex.getJarIndex(jar);
	    csu = sjarURL;
	    lmap = loaderMap;

	    if (index != null) {
		String[] jarfiles = index.getJarFiles();
		for(int i = 0; i < jarfiles.length; i++) {
		    try {
			URL jarURL = new URL(csu, jarfiles[i]);
			// Registers indexed jars with a null loader so that they are opened on demand by
			// getResource, not by getLoader.
			lmap.put(jarURL, null);
		    } catch (MalformedURLException e) {
			continue;
		    }
		}
	    }
	}

	private JarFile getJarFile(URL url) throws IOException {
	    if ("file".equals(url.getProtocol())) {
		// Converts the URL path to a platform path so the cache key matches the file name used by
		// getJarFileFromMap.
		String path = url.getFile().replace('/', File.separatorChar);
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		return URLClassPath.getJarFileFromMap(path, verify, loader);
	    } else {
		return ((JarURLConnection)getBaseURL().openConnection()).getJarFile();
	    }
	}

	JarIndex getIndex() {
	    return index;
	}

	Resource getResource(final String name, boolean check) {
		final JarEntry entry;
		// Entries are looked up under basepath, but the returned URL uses the bare name against
		// the base URL.
		if ((entry = jar.getJarEntry(basepath + name)) != null) {
		    final URL url;
		    try {
			url =  new URL(getBaseURL(), name);
			if (check) {
			    URLClassPath.check(url);
			}
		    } catch (MalformedURLException e) {
			return null;
		    } catch (IOException e) {
			return null;
		    } catch (AccessControlException e) {
			return null;
		    }
			
		return new Resource() {
		    String getName() { return name; }
		    URL getURL() { return url; }
		    URL getCodeSourceURL() { return csu; }

		    InputStream getInputStream() throws IOException {
			return jar.getInputStream(entry);
		    }

		    int getContentLength() {
			return (int)entry.getSize();
		    }

		    Manifest getManifest() throws IOException {
			return jar.getManifest();
		    }
		    
		    public Certificate[] getCertificates() {
			return entry.getCertificates();
		    }
		    
		    public boolean isBDJVerified() {	               
			 if (verifier != null)
			 	return verifier.isVerifiedEntry(basepath + name);                      
		    	else
		    		return false;
		    }
		    
		    public boolean isSHA1Signed() {	               
			 if (verifier != null)
			 	return verifier.checkSigAlg();                      
		    	else
		    		return false;
		    }        
		};

	     } else if (index != null) {
		LinkedList jarlist;
		// A name absent from the index is reported as not found instead of searching further.
		if ((jarlist = index.get(name)) == null) {
		    return null;
		}
		for (final Iterator it = jarlist.iterator(); it.hasNext();) {
		    try {
			final String jarName = (String)it.next();
			final URL url = new URL(csu, jarName);
			Loader newloader = (Loader)lmap.get(url);
			if (newloader == null) {
			    // No Loader has been loaded for the
			    // corresponding URL tuple from IndexList
			    try {
				newloader  = (Loader)AccessController.doPrivileged(new PrivilegedExceptionAction() {
				    public Object run() throws IOException {
					return new JarLoader(url, lmap, verify, loader);
				    }
				});

				// Get the Index for the newly created loader
				JarIndex sub = ((JarLoader)newloader).getIndex();
				if (sub != null) {
						// Merge it with the index for this loader
						int slashpos = jarName.lastIndexOf("/");
			    	if(slashpos != -1)
			    	{
			        	String dirname = jarName.substring(0,slashpos+1);
			        	sub.merge(index, dirname);
			    	} else {
						sub.merge(index, null);
			    	}
			    }
					lmap.put(url, newloader);
			    } catch (PrivilegedActionException e) {
				    continue;
				}
		    }
		    // Ask the loader of the indexed JAR for the resource
		    if (newloader != this) {
			Resource res;
			if ((res = newloader.getResource(name, check)) != null) {
			    return res;
			}
		    }
		} catch (MalformedURLException mue) {
		    continue;
		}
	    }
	    // Reached when every indexed jar lacks the name, meaning the index disagrees with the
	    // jars' contents.
	    throw new RuntimeException("Invalid index!");
		
	    }
	    return null;
	}

	URL[] getClassPath() throws IOException {
	    // With a JAR index present, Class-Path in the manifest is ignored.
	    if (index != null) {
		return null;
	    }
	    Manifest man = jar.getManifest();
	    if (man != null) {
		Attributes attr = man.getMainAttributes();
		if (attr != null) {
		    String cp = attr.getValue(Attributes.Name.CLASS_PATH);
		    if (cp != null) {
			return parseClassPath(csu, cp);
		    }
		}
	    }
	    return null;
	}

	private URL[] parseClassPath(URL codesource, String cp) throws MalformedURLException {
	    StringTokenizer st = new StringTokenizer(cp);
	    // Manifest Class-Path is whitespace-separated, each entry resolved relative to the jar's
	    // own URL.
	    URL[] inputURLs = new URL[st.countTokens()];
	    int i = 0;
	    while (st.hasMoreTokens()) {
		String path = st.nextToken();
		inputURLs[i++] = new URL(codesource, path);
	    }
	    return inputURLs;
	}
    }

    /*
     * Loader that uses a JAR file to load classes and resources.
     */
    private static class JarLoader extends Loader {
	private JarFile jar;
	private URL csu;
	private JarIndex index;
	private HashMap lmap;
	private boolean verify = true;
	private BDJarVerifier verifier = null; 
	private ClassLoader loader;        

	/*
	 * Creates a new JarLoader for the specified URL.
	 */
	JarLoader(URL url, HashMap loaderMap, boolean verify, ClassLoader cl) 
	throws IOException {
	    // Wraps the plain jar URL as "jar:<url>!/" so entry names resolve inside the jar.
	    super(new URL("jar", "", -1, new StringBuffer().append(url).append("!/").toString()));	

	    this.verify = verify;        	
	    loader = cl;
	    if (this.verify) {
	    	verifier = URLClassPath.getJarVerifier(url);
	    }
	    jar = getJarFile(url);
	    index = JarIndex.getJarIndex(jar);
	    csu = url;
	    lmap = loaderMap;

	    if (index != null) {
		String[] jarfiles = index.getJarFiles();
		for(int i = 0; i < jarfiles.length; i++) {
		    try {
			URL jarURL = new URL(csu, jarfiles[i]);
			lmap.put(jarURL, null);
		    } catch (MalformedURLException e) {
			continue;
		    }
		}
	    }
	}

	private JarFile getJarFile(URL url) throws IOException {
	    if ("file".equals(url.getProtocol())) {
		String path = url.getFile().replace('/', File.separatorChar);
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		return URLClassPath.getJarFileFromMap(path, verify, loader);
	    } else {
		return ((JarURLConnection)getBaseURL().openConnection()).getJarFile();
	    }
	}

	JarIndex getIndex() {
	    return index;
	}

	/*
	 * Returns the resource for the given entry name, or null.
	 */
	Resource getResource(final String name, boolean check) {
		final JarEntry entry;
		if ((entry = jar.getJarEntry(name)) != null) {
		    final URL url;
		    try {
			url =  new URL(getBaseURL(), name);
			if (check) {
			    URLClassPath.check(url);
			}
		    } catch (MalformedURLException e) {
			return null;
		    } catch (IOException e) {
			return null;
		    } catch (AccessControlException e) {
			return null;
		    }
			
		return new Resource() {
		    String getName() { return name; }
		    URL getURL() { return url; }
		    URL getCodeSourceURL() { return csu; }

		    InputStream getInputStream() throws IOException {
			return jar.getInputStream(entry);
		    }

		    int getContentLength() {
			return (int)entry.getSize();
		    }

		    Manifest getManifest() throws IOException {
			return jar.getManifest();
		    }
		    
		    public Certificate[] getCertificates() {
			return entry.getCertificates();
		    }
		    
		    public boolean isBDJVerified() {	               
			 if (verifier != null)
			 	return verifier.isVerifiedEntry(name);                      
		    	else
		    		return false;
		    }
		    
		    public boolean isSHA1Signed() {	               
			 if (verifier != null)
			 	return verifier.checkSigAlg();                      
		    	else
		    		return false;
		    }        
		};

	     } else if (index != null) {
		LinkedList jarlist;
		if ((jarlist = index.get(name)) == null) {
		    return null;
		}
		for (final Iterator it = jarlist.iterator(); it.hasNext();) {
		    try {
			final String jarName = (String)it.next();
			final URL url = new URL(csu, jarName);
			// Indexed jars start with a null loader, so the first request for one opens it and
			// caches it in lmap.
			Loader newloader = (Loader)lmap.get(url);
			if (newloader == null) {
			    // No Loader has been loaded for the
			    // corresponding URL tuple from IndexList
			    try {
				newloader  = (Loader)AccessController.doPrivileged(new PrivilegedExceptionAction() {
				    public Object run() throws IOException {
					return new JarLoader(url, lmap, verify, loader);
				    }
				});

				// Get the Index for the newly created loader
				JarIndex sub = ((JarLoader)newloader).getIndex();
				if (sub != null) {
					    	// Merge it with the index for this loader
					int slashpos = jarName.lastIndexOf("/");
		    			if(slashpos != -1)
		    			{
		        			String dirname = jarName.substring(0,slashpos+1);
		        			sub.merge(index, dirname);
		    			} else {
					sub.merge(index, null);
		    			}
				    }
					lmap.put(url, newloader);
			    } catch (PrivilegedActionException e) {
				    continue;
				}
		    }
		    // Ask the loader of the indexed JAR for the resource
		    if (newloader != this) {
			Resource res;
			if ((res = newloader.getResource(name, check)) != null) {
			    return res;
			}
		    }
		} catch (MalformedURLException mue) {
		    continue;
		}
	    }
	    throw new RuntimeException("Invalid index!");
		
	    }
	    return null;
	}

	URL[] getClassPath() throws IOException {
	    if (index != null) {
		return null;
	    }
	    Manifest man = jar.getManifest();
	    if (man != null) {
		Attributes attr = man.getMainAttributes();
		if (attr != null) {
		    String cp = attr.getValue(Attributes.Name.CLASS_PATH);
		    if (cp != null) {
			return parseClassPath(csu, cp);
		    }
		}
	    }
	    return null;
	}

	private URL[] parseClassPath(URL codesource, String cp) throws MalformedURLException {
	    StringTokenizer st = new StringTokenizer(cp);
	    URL[] inputURLs = new URL[st.countTokens()];
	    int i = 0;
	    while (st.hasMoreTokens()) {
		String path = st.nextToken();
		inputURLs[i++] = new URL(codesource, path);
	    }
	    return inputURLs;
	}
    }
}
