package org.havi.ui;

public interface HAnimateEffect
{

}
