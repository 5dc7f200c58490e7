package javax.tv.media;

public interface AWTVideoSizeControl
{

}
