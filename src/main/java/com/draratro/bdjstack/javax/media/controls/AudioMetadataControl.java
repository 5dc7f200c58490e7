/*
 * Switches audio metadata processing on or off and reports its state through
 * PlaybackControlEngine. Switching is skipped silently when another client owns the AV decoder.
 * reset does nothing, and dispose only drops the player reference.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Component;

public class AudioMetadataControl implements org.bluray.media.AudioMetadataControl, AbstractControl {
    private AbstractPlayer player;

    public AudioMetadataControl(AbstractPlayer player) {
	this.player = player;
    }

    public void setMetaDataProcessingOn(boolean on) {
	// check whether metadata can be set by priority
	ResourceManager rmgr = ResourceManager.getInstance();
	Object owner = rmgr.getClient(Resource.AV_DECODER);
	// A null owner allows the change. A different owner makes the call return with the setting
	// unchanged.
	if (owner != null && owner != player) {
	    return;
	}

	PlaybackControlEngine.getInstance().setMetadataProcessingOn(on);
    }

    public boolean isMetaDataProcessingOn() {
	return PlaybackControlEngine.getInstance().isMetadataProcessingOn();
    }

    public Component getControlComponent() {
	return null;
    }

    public void reset() {
    }

    public void dispose() {
	player = null;
    }
}
