/*
 * Wraps a PSAttributes record (priority, expiration date, access rights) behind a public API and
 * reads or writes those attributes for persistent files. An instance built by the public
 * constructor holds a new record that is not tied to any file. setFileAttributes copies an
 * instance's three values onto a file's stored record, and getFileAttributes wraps a file's stored
 * record. Both static methods first resolve the canonical path with privilege, then run a
 * FilePermission check, then query PSAttributes by that path.
 */
package org.dvb.io.persistent;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;
import com.draratro.gemstack.io.factories.ps.PSAttributes;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

public class FileAttributes
{
    public static final int PRIORITY_LOW    = 1;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_HIGH   = 3;
    
    /**
     * Holds every value this object exposes; the getters and setters read and write it directly,
     * so no other state is kept.
     */
    private PSAttributes attributes;

    
    public FileAttributes(Date date, FileAccessPermissions fileAccessPermissions, int priority)
    {
        // No owner is passed, and the permissions are stored as their int encoding.
        attributes = new PSAttributes(priority, date, null, fileAccessPermissions.toInt());
    }
    
    FileAttributes(PSAttributes attributes)
    {
        this.attributes = attributes;
    }
    

    public Date getExpirationDate()
    {
        return attributes.getExpirationDate();
    }
    
    public void setExpirationDate(Date expDate)
    {
        attributes.setExpirationDate(expDate);
    }

    public FileAccessPermissions getPermissions()
    {
        // A new FileAccessPermissions is built from the stored int on each call, so changing the
        // returned object has no effect until it is passed to setPermissions.
        return new FileAccessPermissions(attributes.getAccessRights());
    }

    public void setPermissions(FileAccessPermissions permissions)
    {
        attributes.setAccessRights(permissions.toInt());
    }

    public int getPriority()
    {
        return attributes.getPriority();
    }

    public void setPriority(int priority)
    {
        attributes.setPriority(priority);
    }

    public String toString()
    {
        return attributes.toString();
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if ( !(obj instanceof FileAttributes) ) return false;
        FileAttributes attrib = (FileAttributes)obj;
        // Equality is handed entirely to the wrapped records, and two null records count as equal.
        return this.attributes != null ? this.attributes.equals(attrib.attributes)
                                       : attrib.attributes == null;
    }

    public int hashCode()
    {
        return 0;
    }
    
    
    public static void setFileAttributes(FileAttributes attrib, File file) throws IOException, SecurityException
    {
        // The canonical path is both the key for PSAttributes and the path named in the permission
        // check, so relative or linked forms of one file reach the same record.
        String path = new GetCanonicalPath(file).getCanonicalPath();
        
        checkFilePermission(path, "read,write");
        
        PSAttributes attributes = PSAttributes.getAttributes(path);
        if (attributes == null)
            throw new IOException("can't get attributes of " + path);
        
        CoreAppContext context = CoreAppContext.getContext();
        CoreAppId id = context.getCoreAppId();
        CoreAppId owner = attributes.getOwner();
        // Only the application that owns the file may change its attributes; the copy below leaves
        // the stored owner unchanged.
        if ( !id.equals(owner) )
            throw new IOException(id + " can't set attributes of " + path + " owned by " + owner);
        
        // The fetched record is updated in place and then written back, and failure is reported
        // only when setAttributes returns false.
        attributes.setPriority(attrib.getPriority());
        attributes.setExpirationDate(attrib.getExpirationDate());
        attributes.setAccessRights(attrib.getPermissions().toInt());
        if (!PSAttributes.setAttributes(attributes, path))
            throw new IOException("can't set attributes of " + path);
    }
    

    public static FileAttributes getFileAttributes(File file) throws IOException, SecurityException
    {
        String path = new GetCanonicalPath(file).getCanonicalPath();
        
        checkFilePermission(path, "read");
        
        PSAttributes attributes = PSAttributes.getAttributes(path);
        // Unlike setFileAttributes, this also fails when the file does not exist, even if a record
        // is found.
        if (attributes == null || !file.exists())
            throw new IOException("can't get attributes of " + path);

        return new FileAttributes(attributes);
    }
    
    private static void checkFilePermission(String path, String action)
    {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null)
            sm.checkPermission(new FilePermission(path, action));
    }
    
    private static class GetCanonicalPath
    {
        private File file;
        
        GetCanonicalPath(File file)
        {
            this.file = file;
        }
        
        String getCanonicalPath() throws IOException
        {
            String path;
            try
            {
                // The path is resolved with the caller's permissions suspended, so it can be
                // computed before the FilePermission check decides access.
                path = (String)AccessController.doPrivileged( new PrivilegedExceptionAction() {
                    public Object run() throws IOException {
                        return file.getCanonicalPath();
                    }
                });
            } catch (PrivilegedActionException e) {
                // run declares only IOException, so the wrapped checked exception is always one
                // and the cast holds.
                throw (IOException)e.getException();
            }
            return path;
        }
    }
}
