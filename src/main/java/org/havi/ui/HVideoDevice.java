package org.havi.ui;

public class HVideoDevice
{
    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate template) {
        throw new UnsupportedOperationException();
    }
}
