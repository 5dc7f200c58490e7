package javax.tv.service.selection;

/**
 * Thrown when a service context cannot be made for lack of resources.
 */
public class InsufficientResourcesException extends Exception
{
    public InsufficientResourcesException()
    {
        super();
    }

    /**
     * The reason becomes the exception message; null gives no message.
     */
    public InsufficientResourcesException(String reason)
    {
        super(reason);
    }
}
