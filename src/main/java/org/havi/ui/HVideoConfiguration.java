package org.havi.ui;

public class HVideoConfiguration extends HScreenConfiguration
{
    public HVideoConfigTemplate getConfigTemplate() {
        throw new UnsupportedOperationException();
    }
}
