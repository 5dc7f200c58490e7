package javax.tv.service;

/**
 * The reason an SIRequest failed.
 */
public class SIRequestFailureType
{
    private String name;

    /**
     * Protected so the only failure types are these constants or those of subclasses.
     */
    protected SIRequestFailureType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }

    /** The request was cancelled by SIRequest.cancel(). */
    public static final SIRequestFailureType CANCELED =
        new SIRequestFailureType("CANCELED");

    /** The requested data is not available. */
    public static final SIRequestFailureType DATA_UNAVAILABLE =
        new SIRequestFailureType("DATA_UNAVAILABLE");
}
