package org.havi.ui;

public class HGraphicsDevice
{
    public HGraphicsConfiguration getCurrentConfiguration() {
        throw new UnsupportedOperationException();
    }

    public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate template) {
        throw new UnsupportedOperationException();
    }
}
