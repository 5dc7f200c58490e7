package org.havi.ui;

public class HScene extends java.awt.Container
{

}
