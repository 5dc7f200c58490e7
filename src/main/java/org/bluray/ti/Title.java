package org.bluray.ti;

import javax.tv.locator.Locator;

public interface Title
{
    Locator getLocator();
}
