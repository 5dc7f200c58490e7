package org.havi.ui;

public class HStillImageBackgroundConfiguration extends HBackgroundConfiguration
{
    protected HStillImageBackgroundConfiguration() {
        throw new UnsupportedOperationException();
    }
}
