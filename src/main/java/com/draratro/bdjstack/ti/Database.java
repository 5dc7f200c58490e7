package com.draratro.bdjstack.ti;

public class Database
{
    public static Database getDatabase() {
        throw new UnsupportedOperationException();
    }

    public boolean checkPlayListVersion(int playListId) {
        throw new UnsupportedOperationException();
    }

    public String getDiscId() {
        throw new UnsupportedOperationException();
    }

    public Title[] getTitles() {
        throw new UnsupportedOperationException();
    }
}
