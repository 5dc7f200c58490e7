package org.dvb.io.persistent;

public class FileAccessPermissions
{
    public FileAccessPermissions(int permissions) {
        throw new UnsupportedOperationException();
    }

    public int toInt() {
        throw new UnsupportedOperationException();
    }
}
