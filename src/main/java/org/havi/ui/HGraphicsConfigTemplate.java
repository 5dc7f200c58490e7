package org.havi.ui;

public class HGraphicsConfigTemplate extends HScreenConfigTemplate
{
    public HGraphicsConfigTemplate() {
        throw new UnsupportedOperationException();
    }

    public boolean isConfigSupported(HGraphicsConfiguration config) {
        throw new UnsupportedOperationException();
    }
}
