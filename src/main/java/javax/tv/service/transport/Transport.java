package javax.tv.service.transport;

public interface Transport
{

}
