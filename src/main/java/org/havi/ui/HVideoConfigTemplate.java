package org.havi.ui;

public class HVideoConfigTemplate extends HScreenConfigTemplate
{
    public boolean isConfigSupported(HVideoConfiguration config) {
        throw new UnsupportedOperationException();
    }
}
