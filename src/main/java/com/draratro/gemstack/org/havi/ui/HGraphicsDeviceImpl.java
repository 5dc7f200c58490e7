/*
 * Passes each graphics-device call straight to a wrapped implementation with the same class name
 * in another package and hands back what it returns. These calls cover the configuration list,
 * default, current and best-match lookups, setting and validating a configuration, listener add
 * and remove, and aspect ratio. Nothing else is stored, and the delegate is cleaned up when this
 * wrapper is finalized.
 */
package com.draratro.gemstack.org.havi.ui;

import java.awt.Dimension;

import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenDevice;
import org.havi.ui.event.HScreenConfigurationListener;

public class HGraphicsDeviceImpl {
    /**
     * One delegate per wrapper, created at construction; the annotation only mutes deprecation
     * warnings from referencing its class.
     */
    @SuppressWarnings("deprecation")
	private com.draratro.bdjstack.org.havi.ui.HGraphicsDeviceImpl device = new com.draratro.bdjstack.org.havi.ui.HGraphicsDeviceImpl();

    public HGraphicsConfiguration[] getConfigurations() { 
		return device.getConfigurations(); 
	}
	
	public HGraphicsConfiguration getDefaultConfiguration() { 
		return device.getDefaultConfiguration(); 
	}
	
	public HGraphicsConfiguration getCurrentConfiguration() { 
		return device.getCurrentConfiguration(); 
	}
	
	public boolean setGraphicsConfiguration(HGraphicsConfiguration config) 
		throws HPermissionDeniedException, HConfigurationException { 
		return device.setGraphicsConfiguration(config);
	}
	
	public boolean isValidConfiguration(HGraphicsConfiguration config) { 
		return device.isValidConfiguration(config); 
	}
	
	public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate template) { 
		return device.getBestConfiguration(template); 
	}
	
	public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate[] templates) { 
		return device.getBestConfiguration(templates); 
	}	
	
	public void addScreenConfigurationListener(HScreenConfigurationListener listener) { 
		device.addScreenConfigurationListener(listener);
	}

	public void addScreenConfigurationListener(
		HScreenConfigurationListener listener,
		HScreenConfigTemplate screenTemplate,
		HGraphicsConfiguration config,
		HScreenDevice device) { 
		// Because the fourth parameter is also called device, this.device is needed to address the
		// delegate field instead of the screen device argument.
		this.device.addScreenConfigurationListener(listener, screenTemplate, config, device);
	}

	public void removeScreenConfigurationListener(HScreenConfigurationListener listener) {
		device.removeScreenConfigurationListener(listener);
	}		
	
	public Dimension getScreenAspectRatio() { 
		return device.getScreenAspectRatio(); 
	}
	
    /**
     * Calls the superclass finalizer and then the delegate's cleanup, tying the delegate's release
     * to this wrapper becoming unreachable.
     */
    protected void finalize() throws Throwable {
    	super.finalize();
        device.cleanup();
    }
}
