package javax.tv.locator;

public interface Locator
{

}
