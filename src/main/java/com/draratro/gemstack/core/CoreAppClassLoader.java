package com.draratro.gemstack.core;

public class CoreAppClassLoader extends ClassLoader
{

}
