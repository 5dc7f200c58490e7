package javax.tv.service;

/**
 * An object that an SIRequest delivers to its SIRequestor.
 */
public interface SIRetrievable
{
}
