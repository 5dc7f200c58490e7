/*
 * Adds the DVB-style service media component selection. It checks MediaSelectPermission, builds a
 * BDLocator with the inherited createLocator, and rejects a locator that names no component tags.
 * The inherited selectComponents then receives that locator together with the caller's original
 * locator.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.security.AccessController;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectPermission;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.net.BDLocator;

public class DVBMediaSelectControl extends MediaSelectControl
    implements org.dvb.media.DVBMediaSelectControl, AbstractControl {
    public DVBMediaSelectControl(AbstractPlayer player) {
	super(player);
    }

    public void selectServiceMediaComponents(Locator selection)
	throws InvalidLocatorException, 
	       InvalidServiceComponentException,
	       InsufficientResourcesException {

	// A missing permission throws from AccessController before the locator is parsed or anything
	// is selected.
	AccessController.checkPermission(new MediaSelectPermission(selection));
	BDLocator bdlocator = createLocator(selection);

	// sanity check
	String tags[] = bdlocator.getComponentTags();
	// A locator with a null or empty tag list throws InvalidLocatorException for the caller's
	// original locator.
	if (tags == null || tags.length == 0) {
	    throw new InvalidLocatorException(selection);
	}
	selectComponents(bdlocator, new Locator[] {selection});
    }
}
