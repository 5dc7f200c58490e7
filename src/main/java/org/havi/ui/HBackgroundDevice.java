package org.havi.ui;

public class HBackgroundDevice
{
    public HBackgroundConfiguration getCurrentConfiguration() {
        throw new UnsupportedOperationException();
    }

    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate template) {
        throw new UnsupportedOperationException();
    }

    public boolean isResourceOwner() {
        throw new UnsupportedOperationException();
    }
}
