package com.draratro.gemstack.io.factories.ps;

import com.draratro.gemstack.core.CoreAppId;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Attributes of a file in persistent storage: priority, expiration date, owner and access rights.
 * <p>
 * Persistent storage is the directory named by the dvb.persistent.root property; an application's
 * files lie under root/&lt;organisation id&gt;/&lt;application id&gt; (both in hex), and that
 * application owns them. The attributes set for a file are kept in memory, by canonical path; a
 * file whose attributes were never set has the default ones: low priority, no expiration date,
 * read and write for its owner only. getAttributes hands out a copy, so changes reach the store
 * only through setAttributes.
 */
public class PSAttributes
{
    private static final int DEFAULT_PRIORITY = 1;
    // owner read (0400) and write (0200), the layout of org.dvb.io.persistent.FileAccessPermissions
    private static final int DEFAULT_ACCESS_RIGHTS = 0600;

    // canonical path -> PSAttributes
    private static Hashtable store = new Hashtable();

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
    public static PSAttributes getAttributes(String path) {
        CoreAppId owner = ownerOf(path);
        if (owner == null || !exists(path)) {
            // a removed file takes its attributes with it
            store.remove(path);
            return null;
        }
        PSAttributes stored = (PSAttributes)store.get(path);
        if (stored == null) {
            return new PSAttributes(DEFAULT_PRIORITY, null, owner, DEFAULT_ACCESS_RIGHTS);
        }
        return stored.copy();
    }

    /**
     * Stores a copy of the attributes for the file at the canonical path; false if it is not an
     * existing file of persistent storage.
     */
    public static boolean setAttributes(PSAttributes attributes, String path) {
        if (ownerOf(path) == null || !exists(path)) {
            return false;
        }
        store.put(path, attributes.copy());
        return true;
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
        return priority ^ accessRights ^ (owner == null ? 0 : owner.hashCode());
    }

    public String toString() {
        return "PSAttributes[priority=" + priority + ", expires=" + expirationDate
            + ", owner=" + owner + ", rights=0" + Integer.toOctalString(accessRights) + "]";
    }

    private PSAttributes copy() {
        return new PSAttributes(priority, expirationDate == null ? null : new Date(expirationDate.getTime()),
                                owner, accessRights);
    }

    /**
     * The application whose directory of persistent storage holds the path, or null.
     */
    private static CoreAppId ownerOf(final String path) {
        String root = (String)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                String dir = System.getProperty("dvb.persistent.root");
                if (dir == null) {
                    return null;
                }
                try {
                    return new File(dir).getCanonicalPath();
                } catch (IOException e) {
                    return null;
                }
            }
        });
        if (root == null || !path.startsWith(root + File.separator)) {
            return null;
        }
        StringTokenizer dirs = new StringTokenizer(path.substring(root.length() + 1), File.separator);
        if (dirs.countTokens() < 2) {
            return null;
        }
        try {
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
