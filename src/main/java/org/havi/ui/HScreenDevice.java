package org.havi.ui;

public class HScreenDevice
{

}
