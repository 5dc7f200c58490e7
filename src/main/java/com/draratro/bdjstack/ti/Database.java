package com.draratro.bdjstack.ti;

/**
 * The facts of the disc in the drive: its id, titles, playlists, play items and streams. They are
 * read from the drive on each call.
 */
public class Database
{
    /** Stream kinds of getStreamLanguages(). */
    public static final int PRIMARY_AUDIO   = 0;
    public static final int SECONDARY_AUDIO = 1;
    public static final int SUBTITLE        = 2;
    public static final int SECONDARY_VIDEO = 3;

    private static Database instance = null;

    private Database()
    {
    }

    /**
     * Holds no state of its own, so one shared instance is enough; every fact comes from a native
     * call.
     */
    public static synchronized Database getDatabase()
    {
        if (instance == null)
            instance = new Database();
        return instance;
    }

    public Title[] getTitles()
    {
        // One Title per number, in the order the disc lists them; the name and playlists of each
        // are read by separate native calls.
        int[] numbers = getTitleNumbers();
        Title[] titles = new Title[numbers.length];
        for (int i = 0; i < numbers.length; i++)
        {
            titles[i] = new Title(numbers[i], getTitleName(numbers[i]),
                                  getTitlePlayLists(numbers[i]));
        }
        return titles;
    }

    /**
     * Returns the title with the number, or null when the disc has none.
     */
    public Title getTitle(int number)
    {
        int[] playLists = getTitlePlayLists(number);
        // Null playlists are the only sign that the title is missing; the name is not read then.
        if (playLists == null)
            return null;
        return new Title(number, getTitleName(number), playLists);
    }

    /**
     * Returns the disc id, 32 hex digits.
     */
    public native String getDiscId();

    /**
     * True when the playlist is on the disc and its version is one this player plays.
     */
    public native boolean checkPlayListVersion(int playListId);

    /**
     * Returns the number of play items of the playlist, -1 when the disc has no such playlist.
     */
    public native int getPlayItemCount(int playListId);

    /**
     * Returns the languages of the playlist's streams of a kind, indexed by stream number - 1;
     * null when the disc has no such playlist.
     */
    public native String[] getStreamLanguages(int playListId, int kind);

    private native int[]  getTitleNumbers();
    private native String getTitleName(int number);
    // null when the disc has no such title
    private native int[]  getTitlePlayLists(int number);
}
