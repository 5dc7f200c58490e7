package com.draratro.gemstack.io.factories.ps;

import com.draratro.gemstack.core.CoreAppId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Attributes of a file in persistent storage: priority, expiration date, owner and access rights.
 * <p>
 * Persistent storage is the directory named by the dvb.persistent.root property; an application's
 * files lie under root/&lt;organisation id&gt;/&lt;application id&gt; (both in hex), and that
 * application owns them. The attributes set for a file are kept with the storage, in the properties
 * file root/attributes, one line per file: its path under the root = priority, expiration date in
 * milliseconds (- for none) and access rights in octal; so they are read back after a restart. A
 * file whose attributes were never set has the default ones: low priority, no expiration date,
 * read and write for its owner only. getAttributes hands out a copy, so changes reach the store
 * only through setAttributes.
 */
public class PSAttributes
{
    /**
     * Low priority, given to a file whose attributes were never set.
     */
    private static final int DEFAULT_PRIORITY = 1;
    // owner read (0400) and write (0200), the layout of org.dvb.io.persistent.FileAccessPermissions
    private static final int DEFAULT_ACCESS_RIGHTS = 0600;

    // the file under the root that holds the attributes set
    private static final String STORE_NAME = "attributes";

    private int priority;
    private Date expirationDate;
    private CoreAppId owner;
    private int accessRights;

    public PSAttributes(int priority, Date expirationDate, CoreAppId owner, int accessRights) {
        this.priority = priority;
        this.expirationDate = expirationDate;
        this.owner = owner;
        this.accessRights = accessRights;
    }

    /**
     * Returns a copy of the attributes of the file at the canonical path, or null if it is not an
     * existing file of persistent storage.
     */
    public static synchronized PSAttributes getAttributes(String path) {
        // A path outside every application's directory returns null before the store is read.
        CoreAppId owner = ownerOf(path);
        if (owner == null) {
            return null;
        }
        Properties store = load();
        if (!exists(path)) {
            // a removed file takes its attributes with it
            if (store.remove(key(path)) != null) {
                save(store);
            }
            return null;
        }
        String stored = store.getProperty(key(path));
        if (stored == null) {
            // The owner always comes from the path; the store never records it.
            return new PSAttributes(DEFAULT_PRIORITY, null, owner, DEFAULT_ACCESS_RIGHTS);
        }
        StringTokenizer fields = new StringTokenizer(stored);
        int priority = Integer.parseInt(fields.nextToken());
        String date = fields.nextToken();
        // A line "2 - 600" gives priority 2, no expiration date and rights 0600; the rights are
        // parsed in octal.
        return new PSAttributes(priority, date.equals("-") ? null : new Date(Long.parseLong(date)),
                                owner, Integer.parseInt(fields.nextToken(), 8));
    }

    /**
     * Stores the attributes for the file at the canonical path; false if it is not an existing file
     * of persistent storage or the store cannot be written.
     */
    public static synchronized boolean setAttributes(PSAttributes attributes, String path) {
        // Both checks come before key(), which needs the path to lie under the root.
        if (ownerOf(path) == null || !exists(path)) {
            return false;
        }
        Properties store = load();
        // Priority 3, expiration 1000 ms and rights 0644 are written as "3 1000 644".
        store.setProperty(key(path), attributes.priority + " "
            + (attributes.expirationDate == null ? "-" : String.valueOf(attributes.expirationDate.getTime()))
            + " " + Integer.toOctalString(attributes.accessRights));
        // The whole store is rewritten on each call; when that fails the new attributes are not
        // kept, since the next call reads the file again.
        return save(store);
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date date) {
        expirationDate = date;
    }

    public int getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(int rights) {
        accessRights = rights;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public CoreAppId getOwner() {
        return owner;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PSAttributes)) return false;
        PSAttributes other = (PSAttributes)obj;
        return priority == other.priority && accessRights == other.accessRights
            && (expirationDate == null ? other.expirationDate == null
                                       : expirationDate.equals(other.expirationDate))
            && (owner == null ? other.owner == null : owner.equals(other.owner));
    }

    public int hashCode() {
        // Leaves out the expiration date; equal attributes still hash equally, because equals
        // compares the date too.
        return priority ^ accessRights ^ (owner == null ? 0 : owner.hashCode());
    }

    public String toString() {
        return "PSAttributes[priority=" + priority + ", expires=" + expirationDate
            + ", owner=" + owner + ", rights=0" + Integer.toOctalString(accessRights) + "]";
    }

    /**
     * The canonical path of persistent storage, or null.
     */
    private static String root() {
        // Privileged, so the property and file access use this class's permissions rather than
        // those of the calling application.
        return (String)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                String dir = System.getProperty("dvb.persistent.root");
                if (dir == null) {
                    return null;
                }
                try {
                    // Canonical, so it can be compared with the canonical paths the callers pass.
                    return new File(dir).getCanonicalPath();
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }

    /**
     * The key of a path of persistent storage in the store: the path under the root.
     */
    private static String key(String path) {
        // Strips the root and one separator: root "/ps" and path "/ps/1/2/f" give "1/2/f". The
        // path must lie under the root.
        return path.substring(root().length() + 1);
    }

    /**
     * The attributes set, read from the store under the root; none if it has not been written yet.
     */
    private static Properties load() {
        return (Properties)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                Properties store = new Properties();
                File file = new File(root(), STORE_NAME);
                if (file.exists()) {
                    try {
                        InputStream in = new FileInputStream(file);
                        try {
                            store.load(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        // an unreadable store has no attributes to give
                    }
                }
                return store;
            }
        });
    }

    /**
     * Writes the attributes set to the store under the root; false if it cannot be written.
     */
    private static boolean save(final Properties store) {
        Boolean saved = (Boolean)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                try {
                    // Replaces the previous store file, creating it when it is missing.
                    OutputStream out = new FileOutputStream(new File(root(), STORE_NAME));
                    try {
                        store.store(out, "path = priority, expiration date (ms, - for none), access rights (octal)");
                    } finally {
                        out.close();
                    }
                    return Boolean.TRUE;
                } catch (IOException e) {
                    return Boolean.FALSE;
                }
            }
        });
        return saved.booleanValue();
    }

    /**
     * The application whose directory of persistent storage holds the path, or null.
     */
    private static CoreAppId ownerOf(final String path) {
        String root = root();
        // The separator is included, so "/ps2/..." is not taken to lie under the root "/ps".
        if (root == null || !path.startsWith(root + File.separator)) {
            return null;
        }
        StringTokenizer dirs = new StringTokenizer(path.substring(root.length() + 1), File.separator);
        // Needs both the organisation and the application directory; the store file
        // root/attributes has one name only, so it never has attributes.
        if (dirs.countTokens() < 2) {
            return null;
        }
        try {
            // Parsed as a long and then cast, so an organisation id such as "80000000" is
            // accepted, which Integer.parseInt would reject.
            return new CoreAppId((int)Long.parseLong(dirs.nextToken(), 16),
                                 Integer.parseInt(dirs.nextToken(), 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean exists(final String path) {
        Boolean exists = (Boolean)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return Boolean.valueOf(new File(path).exists());
            }
        });
        return exists.booleanValue();
    }
}
