package org.havi.ui;

public class HBackgroundConfigTemplate extends HScreenConfigTemplate
{
    public HBackgroundConfigTemplate() {
        throw new UnsupportedOperationException();
    }

    public boolean isConfigSupported(HBackgroundConfiguration config) {
        throw new UnsupportedOperationException();
    }
}
