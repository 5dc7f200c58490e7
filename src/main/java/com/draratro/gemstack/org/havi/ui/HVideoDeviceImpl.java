/*
 * Relays every video-device operation, from configuration lookup, selection and validation to
 * listener handling and aspect ratio, to a delegate implementation of the same class name from
 * another package. Each result is returned exactly as the delegate gives it. The single delegate
 * field is created with the wrapper and cleaned up when the wrapper is finalized.
 */
package com.draratro.gemstack.org.havi.ui;

import java.awt.Dimension;

import org.havi.ui.HConfigurationException;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenDevice;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.event.HScreenConfigurationListener;

public class HVideoDeviceImpl {
    /**
     * The delegate is made eagerly with each wrapper; the annotation suppresses deprecation
     * warnings caused by using its class.
     */
    @SuppressWarnings("deprecation")
	private com.draratro.bdjstack.org.havi.ui.HVideoDeviceImpl device = new com.draratro.bdjstack.org.havi.ui.HVideoDeviceImpl();
    
    public HVideoConfiguration[] getConfigurations() { 
		return device.getConfigurations(); 
	}
	
	public HVideoConfiguration getDefaultConfiguration() { 
		return device.getDefaultConfiguration(); 
	}
	
	public HVideoConfiguration getCurrentConfiguration() { 
		return device.getCurrentConfiguration(); 
	}
	
	public boolean setVideoConfiguration(HVideoConfiguration config) 
		throws HPermissionDeniedException, HConfigurationException { 
		return device.setVideoConfiguration(config);
	}
	
	public boolean isValidConfiguration(HVideoConfiguration config) { 
		return device.isValidConfiguration(config); 
	}
	
	public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate template) { 
		return device.getBestConfiguration(template); 
	}
	
	public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate[] templates) { 
		return device.getBestConfiguration(templates); 
	}	
	
	public void addScreenConfigurationListener(HScreenConfigurationListener listener) { 
		device.addScreenConfigurationListener(listener);
	}
	
	public void addScreenConfigurationListener(
		HScreenConfigurationListener listener,
		HScreenConfigTemplate screenTemplate,
		HVideoConfiguration config,
		HScreenDevice device) { 
		// The device parameter shadows the field of the same name, so this.device selects the
		// delegate here.
		this.device.addScreenConfigurationListener(listener, screenTemplate, config, device);
	}
	
	public void removeScreenConfigurationListener(HScreenConfigurationListener listener) {
		device.removeScreenConfigurationListener(listener);
	}		
	
	public Dimension getScreenAspectRatio() { 
		return device.getScreenAspectRatio(); 
	}
	
    /**
     * The superclass finalizer runs before the delegate's cleanup, so the delegate is freed only
     * after this wrapper is no longer reachable.
     */
    protected void finalize() throws Throwable {
    	super.finalize();
        device.cleanup();
    }
}
