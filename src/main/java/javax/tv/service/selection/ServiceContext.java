package javax.tv.service.selection;

public interface ServiceContext
{

}
