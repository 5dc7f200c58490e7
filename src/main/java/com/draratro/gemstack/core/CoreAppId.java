package com.draratro.gemstack.core;

public class CoreAppId
{

}
