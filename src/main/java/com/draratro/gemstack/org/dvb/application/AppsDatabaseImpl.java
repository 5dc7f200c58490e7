package com.draratro.gemstack.org.dvb.application;

/**
 * The applications database of the current service. A service change brings a new database;
 * newAppsDatabase() announces it and waitNewAppsDatabaseEvent() waits for it.
 */
public class AppsDatabaseImpl
{
    private static boolean newDatabase = false;

    /**
     * Announces that the database of a newly selected service is in place.
     */
    public static synchronized void newAppsDatabase()
    {
        // Announcements made before a wait count as one.
        newDatabase = true;
    }

    /**
     * Waits, polling every interval ms and at most timeout ms, until a new database was
     * announced; the announcement is then taken.
     */
    public static void waitNewAppsDatabaseEvent(int interval, int timeout)
    {
        // waited counts sleeps, not clock time; an interval of 100 and a timeout of 250 give
        // checks at 0, 100, 200 and 300 before giving up.
        for (int waited = 0; ; waited += interval)
        {
            synchronized (AppsDatabaseImpl.class)
            {
                if (newDatabase)
                {
                    // Taken, so the next wait needs a new announcement; one made before the wait
                    // began is still found.
                    newDatabase = false;
                    return;
                }
            }
            if (waited >= timeout)
                return;
            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                // The interrupt is kept for the caller, and the wait ends without an announcement.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
