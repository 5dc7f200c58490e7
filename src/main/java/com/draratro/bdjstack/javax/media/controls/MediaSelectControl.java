package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;
import java.awt.Component;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectSucceededEvent;
import org.bluray.net.BDLocator;

public class MediaSelectControl
{
    public MediaSelectControl(AbstractPlayer player) {
        throw new UnsupportedOperationException();
    }

    public BDLocator createLocator(Locator locator) {
        throw new UnsupportedOperationException();
    }

    public void selectComponents(BDLocator locator, Locator[] components) {
        throw new UnsupportedOperationException();
    }

    public static void postEvent(MediaSelectSucceededEvent event) {
        throw new UnsupportedOperationException();
    }

    public Component getControlComponent() {
        throw new UnsupportedOperationException();
    }

    public void reset() {
        throw new UnsupportedOperationException();
    }

    public void dispose() {
        throw new UnsupportedOperationException();
    }
}
