package org.havi.ui;

public class HBackgroundImage
{

}
