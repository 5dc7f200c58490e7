package javax.tv.service;

/**
 * A rating dimension: a named scale of rating levels.
 */
public interface RatingDimension
{
    public String getDimensionName();

    public short getNumberOfLevels();

    /**
     * Returns the short and the long description of the level.
     *
     * @throws SIException if the level is not in this dimension.
     */
    public String[] getRatingLevelDescription(short ratingLevel)
        throws SIException;
}
