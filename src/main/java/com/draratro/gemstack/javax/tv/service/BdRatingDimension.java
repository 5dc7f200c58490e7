package com.draratro.gemstack.javax.tv.service;

import javax.tv.service.RatingDimension;

/**
 * The parental lock of a BD-ROM: the levels 0 to 254 that PSR 13 (parental level) compares
 * against; 255 in PSR 13 means no lock.
 */
public class BdRatingDimension implements RatingDimension
{
    /**
     * Levels 0 to 254; the value 255 is not a level, since in PSR 13 it means no lock.
     */
    private static final short LEVELS = 255;

    public String getDimensionName()
    {
        return "BD_ROM_PARENTAL_LOCK";
    }

    public short getNumberOfLevels()
    {
        return LEVELS;
    }
}
