package com.draratro.gemstack.resources;

public class NotOwnerException extends RuntimeException
{

}
