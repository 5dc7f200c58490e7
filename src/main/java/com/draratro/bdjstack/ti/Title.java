package com.draratro.bdjstack.ti;

/**
 * A title of the disc as the disc describes it: its number, name and playlists.
 */
public class Title
{
    private int number;
    private String name;
    private int[] playLists;

    /**
     * Package-private, so titles are made only by Database.
     */
    Title(int number, String name, int[] playLists)
    {
        this.number = number;
        this.name = name;
        this.playLists = playLists;
    }

    public int getNumber()
    {
        return number;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the ids of the title's playlists; the first is the one the title starts with.
     */
    public int[] getPlayLists()
    {
        // A copy on each call, so callers cannot change the title's own array.
        return (int[])playLists.clone();
    }
}
