package javax.tv.service.transport;

/**
 * A transport carrying services; for BD-J, the disc.
 */
public interface Transport
{
}
