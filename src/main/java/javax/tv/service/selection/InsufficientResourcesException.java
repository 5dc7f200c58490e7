package javax.tv.service.selection;

public class InsufficientResourcesException extends Exception
{

}
