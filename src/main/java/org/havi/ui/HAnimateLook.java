package org.havi.ui;

public class HAnimateLook implements HLook
{
    public HAnimateLook() {
        throw new UnsupportedOperationException();
    }

    public void widgetChanged(HVisible visible, HChangeData[] changes) {
        throw new UnsupportedOperationException();
    }
}
