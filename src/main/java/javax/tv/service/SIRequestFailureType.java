package javax.tv.service;

public class SIRequestFailureType
{
    public static final SIRequestFailureType DATA_UNAVAILABLE = null;
}
