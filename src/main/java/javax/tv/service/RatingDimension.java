package javax.tv.service;

public interface RatingDimension
{

}
