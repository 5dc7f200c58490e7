package com.draratro.bdjstack.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The jar index of META-INF/INDEX.LIST: for each jar it names, the packages (directories) and
 * root-level files the jar holds. The file is a version header, then one section per jar: the jar
 * name on one line, its packages and files on the following lines, an empty line to close it.
 */
public class JarIndex
{
    public static final String INDEX_NAME = "META-INF/INDEX.LIST";

    // package or file name -> LinkedList of jar names
    private Hashtable indexMap = new Hashtable();
    // jar names in the order the index gives them
    private Vector jarFiles = new Vector();

    private JarIndex()
    {
    }

    /**
     * Reads the index of the given jar; null if the jar has none.
     */
    public static JarIndex getJarIndex(JarFile jar) throws IOException
    {
        JarEntry entry = jar.getJarEntry(INDEX_NAME);
        if (entry == null) {
            return null;
        }
        JarIndex index = new JarIndex();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(jar.getInputStream(entry), "UTF8"));
        try {
            String line;
            // Null means the next non-empty line names a jar.
            String currentJar = null;
            // skip the header up to the first empty line
            while ((line = reader.readLine()) != null && line.length() != 0) {
            }
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0) {
                    // An empty line closes the section. Several empty lines in a row change
                    // nothing.
                    currentJar = null;
                } else if (currentJar == null) {
                    currentJar = line;
                    // A jar named in two sections is listed once, at its first position. Its
                    // mappings from both sections are kept.
                    if (!index.jarFiles.contains(currentJar)) {
                        index.jarFiles.addElement(currentJar);
                    }
                } else {
                    index.addMapping(line, currentJar);
                }
            }
        } finally {
            reader.close();
        }
        return index;
    }

    public String[] getJarFiles()
    {
        // This is a copy, so callers cannot change the index's order.
        String[] names = new String[jarFiles.size()];
        jarFiles.copyInto(names);
        return names;
    }

    /**
     * The jars that hold the named file: those indexed under the full name, else those holding
     * its package. null if the index knows neither.
     */
    public LinkedList get(String name)
    {
        // The lookup goes one level up only. "a/b/C.class" falls back to "a/b", never to "a". A
        // root-level name without '/' only matches exactly.
        LinkedList jars = (LinkedList)indexMap.get(name);
        if (jars == null) {
            int pos = name.lastIndexOf('/');
            if (pos != -1) {
                jars = (LinkedList)indexMap.get(name.substring(0, pos));
            }
        }
        return jars;
    }

    /**
     * Adds every mapping of this index to another one, the jar names prefixed with path (the
     * directory of this index's jar relative to the other's), if path is not null.
     */
    public void merge(JarIndex to, String path)
    {
        // Only the name mappings are merged, not this index's jar list. Path is prepended as it
        // is: "lib/" and "x.jar" give "lib/x.jar".
        Enumeration keys = indexMap.keys();
        while (keys.hasMoreElements()) {
            String name = (String)keys.nextElement();
            LinkedList jars = (LinkedList)indexMap.get(name);
            for (int i = 0; i < jars.size(); i++) {
                String jarName = (String)jars.get(i);
                if (path != null) {
                    jarName = path + jarName;
                }
                to.addMapping(name, jarName);
            }
        }
    }

    /**
     * Jars keep the order they were added in. Adding the same jar twice under one name has no
     * effect.
     */
    private void addMapping(String name, String jarName)
    {
        LinkedList jars = (LinkedList)indexMap.get(name);
        if (jars == null) {
            jars = new LinkedList();
            indexMap.put(name, jars);
        }
        if (!jars.contains(jarName)) {
            jars.add(jarName);
        }
    }
}
