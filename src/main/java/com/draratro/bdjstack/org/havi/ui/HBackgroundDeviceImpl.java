/*
 * Builds a fixed list of background configurations for the device, tracks the current and default
 * ones, and routes changes through the shared ConfigurationManager. The constructor fills a 2D
 * list (larger when PAL is supported) and a 3D list. When stereo BD-J is supported it joins them
 * into one list, and then it registers the device with the manager. setBackgroundConfiguration
 * runs template, stereo, acceptance and permission checks before the manager applies a change,
 * while changeInternalConfiguration sets the current entry directly. Listeners get
 * HScreenConfigurationEvent objects through a ListenerManager.
 */
package com.draratro.bdjstack.org.havi.ui;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Dimension;

import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenDevice;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

public class HBackgroundDeviceImpl
{
    /**
     * configurations is the list that searches and match indices use. Without stereo support it is
     * the same array as configurations2d. With stereo support it is a new array holding the 2D
     * entries first, then the 3D ones.
     */
    protected BackgroundConfiguration[]  configurations, configurations2d, configurations3d;

    /**
     * Both start at configurations[0], and in this class defaultConfig is assigned only in the
     * constructor.
     */
    protected BackgroundConfiguration    currentConfig, defaultConfig;

    private ListenerManager              lm = new ListenerManager(true, 18);

    /**
     * Taken from ConfigurationManager.getInstance(), which also receives this device at
     * registration, so cleanup is needed to undo that registration.
     */
    private ConfigurationManager cm;


    public HBackgroundDeviceImpl()
    {
        cm = ConfigurationManager.getInstance();

        // configurations are ( resolution, display aspect ratio ); aspect ratio 2 is 4:3, 3 is 16:9
        if ( cm.supportsPAL() ) {
            // includes the additional PAL configurations
            configurations2d = new BackgroundConfiguration[ 6 ];
            configurations2d[0] = new BackgroundConfiguration ( 1, 3 );
            configurations2d[1] = new BackgroundConfiguration ( 2, 3 );
            configurations2d[2] = new BackgroundConfiguration ( 5, 3 );
            configurations2d[3] = new BackgroundConfiguration ( 5, 2 );
            configurations2d[4] = new BackgroundConfiguration ( 4, 3 );
            configurations2d[5] = new BackgroundConfiguration ( 4, 2 );
        }
        else {
            // without the PAL configurations
            configurations2d = new BackgroundConfiguration[ 4 ];
            configurations2d[0] = new BackgroundConfiguration ( 1, 3 );
            configurations2d[1] = new BackgroundConfiguration ( 2, 3 );
            configurations2d[2] = new BackgroundConfiguration ( 5, 3 );
            configurations2d[3] = new BackgroundConfiguration ( 5, 2 );
        }

        // Each 3D entry pairs resolution 1 or 2 at aspect 3 with either ONE_PLANE or TWO_PLANES.
        configurations3d = new BackgroundConfiguration[4];
        configurations3d[0] = new BackgroundConfiguration ( 1, 3, S3DProperty.ONE_PLANE );
        configurations3d[1] = new BackgroundConfiguration ( 1, 3, S3DProperty.TWO_PLANES );
        configurations3d[2] = new BackgroundConfiguration ( 2, 3, S3DProperty.ONE_PLANE );
        configurations3d[3] = new BackgroundConfiguration ( 2, 3, S3DProperty.TWO_PLANES );

        if ( SysProfile.supportsStereoBDJ() )
        {
            // Example: without PAL this is 4 + 4 = 8 entries, with 3D ones at indices 4 to 7; with
            // PAL it is 6 + 4 = 10.
            configurations = new BackgroundConfiguration[ configurations2d.length + configurations3d.length ];
            for ( int i = 0; i < configurations2d.length; i++ )
                configurations[i] = configurations2d[i];
            
            for ( int i = 0; i < configurations3d.length; i++ )
                configurations[i + configurations2d.length] = configurations3d[i];
        }
        else
            configurations = configurations2d;

        currentConfig = configurations[0];
        defaultConfig = configurations[0];

        // Registration comes last, so the manager only ever sees a device whose lists and current
        // entry are set.
        cm.addBackgroundDevice(this);
    }

    public HBackgroundConfiguration[] getConfigurations()
    {
        return getCurrentConfigurations();
    }

    private HBackgroundConfiguration[] getCurrentConfigurations()
    {
        // Outside 3D output mode only the 2D entries are offered, even when stereo is supported.
        return cm.is3dOutputMode() ? configurations : configurations2d;
    }

    public HBackgroundConfiguration getDefaultConfiguration()
    {
        return defaultConfig;
    }

    public HBackgroundConfiguration getCurrentConfiguration()
    {
        return currentConfig;
    }

    /**
     * currentConfig changes only when the manager reports success; on false the old entry is kept.
     */
    private boolean setCurrentConfiguration( BackgroundConfiguration config )
    {
        if ( cm.setBackgroundConfiguration(config.getResolution(), config.getDisplayAspectRatio(), config.getS3D()) )
        {
            currentConfig = config;
            return true;
        }
        return false;
    }

    public boolean setBackgroundConfiguration( HBackgroundConfiguration config ) throws HPermissionDeniedException,
            HConfigurationException
    {
        // A request equal to the current entry succeeds at once, with no checks and no manager
        // call.
        if ( config.equals(currentConfig) ) {
            return true;
        }

        HBackgroundConfigTemplate template = config.getConfigTemplate();
        // Failing either preference check of the config's own template returns false rather than
        // throwing.
        if ( isValidPriority(template, HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT, false) == false ||
             isValidPriority(template, HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED, true) == false ) {
            return false;
        }

        // The cast requires config to be a BackgroundConfiguration; any other implementation
        // throws ClassCastException here.
        BackgroundConfiguration newConfig = (BackgroundConfiguration) config;

        // The second argument is true when the stereo property is not 2D; a refusal is reported as
        // false.
        if ( cm.isAcceptedChangeConfigS3D(newConfig.getResolution(), !ConfigurationManager.isTwod(newConfig.getS3D())) == false ) 
        {
            return false;
        }

        // From here on, refusals throw. The acceptance check runs before the permission check, so
        // an unacceptable config raises HConfigurationException even without permission.
        if ( cm.isAcceptedChangeConfig(config) == false )
            throw new HConfigurationException();

        if ( cm.hasConfigPermission(true, true, false) == false ) 
            throw new HPermissionDeniedException();

        return setCurrentConfiguration( newConfig );
    }

    /**
     * Searches the full list whatever the output mode, unlike getConfigurations.
     */
    public boolean isValidConfiguration( HBackgroundConfiguration config )
    {
        for ( int i = 0; i < configurations.length; i++ )
            if ( config.equals( configurations[i] ) )
                return true;

        return false;
    }

    private static boolean isValidPriority( HScreenConfigTemplate template, int preferenceId, boolean requiredMatch )
    {
        return ConfigurationManager.isValidPriority(template, preferenceId, requiredMatch);
    }


    /**
     * Returns null if the template does not fit the current entry or fails the background-impact
     * check; otherwise returns the first matching entry.
     */
    public HBackgroundConfiguration getBestConfiguration( HBackgroundConfigTemplate template )
    {
        if ( ConfigurationManager.isValidTemplate(template, currentConfig) == false )
            return null;
 
        if ( isValidPriority(template, HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT, false) == false )
            return null;

        return getMatchedConfig( cm.getConfigMatches(template, configurations) );
    }

    /**
     * matches is indexed like configurations and the first true wins, so 2D entries come before 3D
     * ones; for example {false, true, ...} returns configurations[1].
     */
    private HBackgroundConfiguration getMatchedConfig( boolean[] matches )
    {
        if ( matches == null )
            return null;
        
        for ( int i = 0; i < matches.length; i++ )
        {
            if ( matches[i] )
                return configurations[i];
        }
        return null;
    }

    /**
     * Templates are tried in array order and the first non-null result is returned; an empty array
     * gives null.
     */
    public HBackgroundConfiguration getBestConfiguration( HBackgroundConfigTemplate[] templates )
    {
        HBackgroundConfiguration config;

        for ( int i = 0; i < templates.length; i++ )
        {
            if ( (config = getBestConfiguration( templates[i] )) != null )
                return config;
        }

        return null;
    }

    /**
     * Linear search in which the stereo property is compared through cm.compareS3D, not equals.
     */
    private BackgroundConfiguration getConfiguration(int resolution, int aspectRatio, S3DProperty s3d)
    {
        for ( int i = 0; i < configurations.length; i++ )
        {
            if ( configurations[i].getResolution() == resolution
                    && configurations[i].getDisplayAspectRatio() == aspectRatio
                    && cm.compareS3D( configurations[i].getS3D(), s3d) == true )
                return configurations[i];
        }

        return null;
    }

    // Changes the current configuration without going through the configuration manager
    boolean changeInternalConfiguration( int resolution, int aspectRatio, S3DProperty s3d )
    {
        // A null s3d keeps the current stereo property; for example, current (1,3,TWO_PLANES) with
        // a call of (2,3,null) looks for (2,3,TWO_PLANES).
        BackgroundConfiguration config = null;

        if ( s3d != null )
            config = getConfiguration( resolution, aspectRatio, s3d );
        else
            config = getConfiguration( resolution, aspectRatio, currentConfig.getS3D() );

        // Returns true only when a matching entry differs from the current one; no match or the
        // same entry leaves currentConfig as it was and returns false.
        if ( config != null )
        {
            if ( currentConfig.equals(config) == false )
            {
                currentConfig = config;
                return true;
            }
        }
        return false;
    }


    void fireConfigurationEvent()
    {
        // The event source is the default background device of the default HScreen, not this
        // object.
        HScreen screen = HScreen.getDefaultHScreen();
        HBackgroundDevice device = screen.getDefaultHBackgroundDevice();
        
        lm.call( new ChangeConfiguration(new HScreenConfigurationEvent(device)) );
    }

    public void addScreenConfigurationListener( HScreenConfigurationListener hscl )
    {
        lm.addListener( hscl );
    }

    public void addScreenConfigurationListener( HScreenConfigurationListener hscl, HScreenConfigTemplate template,
            HBackgroundConfiguration config, HScreenDevice device )
    {
        // The listener is always added. A template that is not an HBackgroundConfigTemplate,
        // including null, always triggers an immediate report.
        lm.addListener( hscl );
        if ( template instanceof HBackgroundConfigTemplate )
        {
            // A listener whose template already rejects the given configuration is notified
            // immediately.
            if ( ((HBackgroundConfigTemplate) template).isConfigSupported( config ) == false )
                hscl.report( new HScreenConfigurationEvent(device) );
        }
        else
            hscl.report( new HScreenConfigurationEvent(device) );
    }

    public void removeScreenConfigurationListener( HScreenConfigurationListener hscl )
    {
        lm.removeListener( hscl );
    }

    public Dimension getScreenAspectRatio()
    {
        // Any aspect value other than 2 gives 16:9.
        if ( currentConfig.getDisplayAspectRatio() == 2 ) 
        {
            return new Dimension(4, 3);
        }
        else
        {
            return new Dimension(16, 9);
        }

    }

    public void cleanup()
    {
        cm.removeBackgroundDevice(this);
    }

    /**
     * Wraps one event; doIt casts each object it gets to HScreenConfigurationListener, so lm must
     * hold only such listeners.
     */
    private static class ChangeConfiguration implements Action
    {
        HScreenConfigurationEvent event;

        ChangeConfiguration( HScreenConfigurationEvent event )
        {
            this.event = event;
        }

        public void doIt( Object obj )
        {
            ((HScreenConfigurationListener) obj).report( event );
        }
    }

}
