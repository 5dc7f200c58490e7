package com.draratro.bdjstack.ti;

public class Title
{

}
