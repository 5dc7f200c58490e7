package javax.tv.service;

public interface SIRequestor
{

}
