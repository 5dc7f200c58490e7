/*
 * Forwards every call for the background device (configuration queries, the configuration change,
 * validity and best-match lookups, listener registration and aspect ratio) to a delegate of the
 * same class name from another package, and returns its results unchanged. The delegate is the
 * only state kept here. It is created with the wrapper and released through its cleanup method
 * when the wrapper is finalized.
 */
package com.draratro.gemstack.org.havi.ui;

import java.awt.Dimension;

import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenDevice;
import org.havi.ui.event.HScreenConfigurationListener;

public class HBackgroundDeviceImpl {
    /**
     * Each wrapper builds its own delegate at construction; the annotation only silences
     * deprecation warnings raised by naming the delegate's class.
     */
    @SuppressWarnings("deprecation")
	private com.draratro.bdjstack.org.havi.ui.HBackgroundDeviceImpl device = new com.draratro.bdjstack.org.havi.ui.HBackgroundDeviceImpl();
    
    public HBackgroundConfiguration[] getConfigurations() { 
		return device.getConfigurations(); 
	}
	
	public HBackgroundConfiguration getDefaultConfiguration() { 
		return device.getDefaultConfiguration(); 
	}
	
	public HBackgroundConfiguration getCurrentConfiguration() { 
		return device.getCurrentConfiguration(); 
	}
	
	public boolean setBackgroundConfiguration(HBackgroundConfiguration config) 
		throws HPermissionDeniedException, HConfigurationException { 
		return device.setBackgroundConfiguration(config);
	}
	
	public boolean isValidConfiguration(HBackgroundConfiguration config) { 
		return device.isValidConfiguration(config); 
	}
	
	public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate template) { 
		return device.getBestConfiguration(template); 
	}
	
	public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate[] templates) { 
		return device.getBestConfiguration(templates); 
	}	
	
	public void addScreenConfigurationListener(HScreenConfigurationListener listener) { 
		device.addScreenConfigurationListener(listener);
	}
	
	public void addScreenConfigurationListener(
		HScreenConfigurationListener listener,
		HScreenConfigTemplate screenTemplate,
		HBackgroundConfiguration config,
		HScreenDevice device) { 
		// The parameter named device hides the field, so the call must go through this.device to
		// reach the delegate rather than the passed screen device.
		this.device.addScreenConfigurationListener(listener, screenTemplate, config, device);
	}

	public void removeScreenConfigurationListener(HScreenConfigurationListener listener) {
		device.removeScreenConfigurationListener(listener);
	}		
	
	public Dimension getScreenAspectRatio() { 
		return device.getScreenAspectRatio(); 
	}
	
    /**
     * The superclass finalizer runs first, then the delegate's cleanup, so the delegate is
     * released only once this wrapper has become unreachable.
     */
    protected void finalize() throws Throwable {
    	super.finalize();
        device.cleanup();
    }
}
