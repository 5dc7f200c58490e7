package javax.tv.service.navigation;

public interface ServiceList
{

}
