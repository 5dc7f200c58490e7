package com.draratro.bdjstack.org.bluray.ui;

public interface MediaClock
{

}
