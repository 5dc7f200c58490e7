/*
 * Packs six access rights into one int bit mask and reads each right back by testing a single bit.
 * The public constructor builds the mask from booleans; the package-private int constructor and
 * toInt let code in the same package store the mask as a number and rebuild the object from it.
 */
package org.dvb.io.persistent;

/**
 * Read and write rights of a persistent file for the world, the owner's organisation and the
 * owning application. Stored as an int in the octal layout of file modes: application 0600,
 * organisation 0060, world 0006 (read 4, write 2).
 */
public class FileAccessPermissions
{
    private static final int READ_APPLICATION   = 0400;
    private static final int WRITE_APPLICATION  = 0200;
    private static final int READ_ORGANISATION  = 0040;
    private static final int WRITE_ORGANISATION = 0020;
    private static final int READ_WORLD         = 0004;
    private static final int WRITE_WORLD        = 0002;

    private int permissions;

    public FileAccessPermissions(boolean readWorldAccessRight,
                                 boolean writeWorldAccessRight,
                                 boolean readOrganisationAccessRight,
                                 boolean writeOrganisationAccessRight,
                                 boolean readApplicationAccessRight,
                                 boolean writeApplicationAccessRight)
    {
        // Example: read for world, organisation and application plus write for the application
        // only gives 0004 | 0040 | 0400 | 0200 = 0644.
        permissions = (readWorldAccessRight ? READ_WORLD : 0)
                    | (writeWorldAccessRight ? WRITE_WORLD : 0)
                    | (readOrganisationAccessRight ? READ_ORGANISATION : 0)
                    | (writeOrganisationAccessRight ? WRITE_ORGANISATION : 0)
                    | (readApplicationAccessRight ? READ_APPLICATION : 0)
                    | (writeApplicationAccessRight ? WRITE_APPLICATION : 0);
    }

    /**
     * Takes the mask as given: bits beyond the six rights are kept and come back from toInt,
     * though no getter reads them.
     */
    FileAccessPermissions(int permissions)
    {
        this.permissions = permissions;
    }

    int toInt()
    {
        return permissions;
    }

    /**
     * A right is present when its bit is set, whatever the other bits hold; for 0644 this is true
     * and hasWriteWorldAccessRight is false.
     */
    public boolean hasReadWorldAccessRight()
    {
        return (permissions & READ_WORLD) != 0;
    }

    public boolean hasWriteWorldAccessRight()
    {
        return (permissions & WRITE_WORLD) != 0;
    }

    public boolean hasReadOrganisationAccessRight()
    {
        return (permissions & READ_ORGANISATION) != 0;
    }

    public boolean hasWriteOrganisationAccessRight()
    {
        return (permissions & WRITE_ORGANISATION) != 0;
    }

    public boolean hasReadApplicationAccessRight()
    {
        return (permissions & READ_APPLICATION) != 0;
    }

    public boolean hasWriteApplicationAccessRight()
    {
        return (permissions & WRITE_APPLICATION) != 0;
    }
}
