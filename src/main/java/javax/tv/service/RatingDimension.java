package javax.tv.service;

/**
 * A rating dimension: a named scale of rating levels.
 */
public interface RatingDimension
{
    public String getDimensionName();

    /**
     * The number of levels on this dimension's scale.
     */
    public short getNumberOfLevels();
}
