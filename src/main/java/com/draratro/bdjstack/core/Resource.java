package com.draratro.bdjstack.core;

public abstract class Resource
{

}
