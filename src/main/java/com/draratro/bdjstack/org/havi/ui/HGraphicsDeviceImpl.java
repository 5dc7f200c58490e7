/*
 * Builds a fixed list of graphics configurations for the device, tracks the current and default
 * ones, and routes changes through the shared ConfigurationManager. The constructor fills a 2D
 * list, which always contains a resolution-6 entry and gains extra entries with PAL, and a 3D
 * list. It joins the two when stereo BD-J is supported and then registers the device with the
 * manager. setGraphicsConfiguration checks five template preferences, stereo acceptance, general
 * acceptance and permission, then has the manager apply the change. changeInternalConfiguration
 * sets the current entry directly and triggers a scene repaint when two-plane mode is left.
 * Listeners are notified through a ListenerManager.
 */
package com.draratro.bdjstack.org.havi.ui;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.gemstack.org.havi.ui.SceneManager;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Dimension;

import org.midebex.s3d.ui.S3DProperty;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenDevice;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

public class HGraphicsDeviceImpl
{
    /**
     * configurations is the list that searches and match indices use; it is configurations2d
     * itself without stereo support, else 2D entries followed by 3D ones.
     */
    protected GraphicsConfiguration[]  configurations, configurations2d, configurations3d;
    /**
     * Both start at configurations[0], and in this class defaultConfig is assigned only in the
     * constructor.
     */
    protected GraphicsConfiguration    currentConfig, defaultConfig;

    private ListenerManager            lm = new ListenerManager(true, 18);
    /**
     * Taken from ConfigurationManager.getInstance(), which this device registers with, so cleanup
     * is needed to undo that registration.
     */
    private ConfigurationManager       cm;

    public HGraphicsDeviceImpl()
    {
        cm = ConfigurationManager.getInstance();

        // configurations are ( resolution, display aspect ratio ); aspect ratio 2 is 4:3, 3 is 16:9
        if ( cm.supportsPAL() ) {
            // includes the additional PAL configurations
            configurations2d = new GraphicsConfiguration[ 7 ];

            configurations2d[0] = new GraphicsConfiguration ( 1, 3 );
            configurations2d[1] = new GraphicsConfiguration ( 2, 3 );
            configurations2d[2] = new GraphicsConfiguration ( 5, 3 );
            configurations2d[3] = new GraphicsConfiguration ( 5, 2 );
            configurations2d[4] = new GraphicsConfiguration ( 4, 3 );
            configurations2d[5] = new GraphicsConfiguration ( 4, 2 );
            // The resolution-6 entry is last in both 2D lists, so with PAL it sits at index 6 and
            // without PAL at index 4.
            configurations2d[6] = new GraphicsConfiguration ( 6, 3 );
        }
        else {
            // without the PAL configurations
            configurations2d = new GraphicsConfiguration[ 5 ];

            configurations2d[0] = new GraphicsConfiguration ( 1, 3 );
            configurations2d[1] = new GraphicsConfiguration ( 2, 3 );
            configurations2d[2] = new GraphicsConfiguration ( 5, 3 );
            configurations2d[3] = new GraphicsConfiguration ( 5, 2 );
            configurations2d[4] = new GraphicsConfiguration ( 6, 3 );
        }

        // Each 3D entry pairs resolution 1 or 2 at aspect 3 with ONE_PLANE or TWO_PLANES.
        configurations3d = new GraphicsConfiguration[4];

        configurations3d[0] = new GraphicsConfiguration ( 1, 3, S3DProperty.ONE_PLANE );
        configurations3d[1] = new GraphicsConfiguration ( 1, 3, S3DProperty.TWO_PLANES );
        configurations3d[2] = new GraphicsConfiguration ( 2, 3, S3DProperty.ONE_PLANE );
        configurations3d[3] = new GraphicsConfiguration ( 2, 3, S3DProperty.TWO_PLANES );

        if ( SysProfile.supportsStereoBDJ() )
        {
            // Example: with PAL this is 7 + 4 = 11 entries with 3D ones at 7 to 10; without PAL it
            // is 5 + 4 = 9.
            configurations = new GraphicsConfiguration[ configurations2d.length + configurations3d.length ];
            for ( int i = 0; i < configurations2d.length; i++ )
                configurations[i] = configurations2d[i];

            for ( int i = 0; i < configurations3d.length; i++ )
                configurations[i + configurations2d.length] = configurations3d[i];
        }
        else
            configurations = configurations2d;


        currentConfig = configurations[0];
        defaultConfig = configurations[0];

        // Registration comes last, so the manager only sees a device whose lists and current entry
        // are set.
        cm.addGraphicsDevice(this);
    }

    public HGraphicsConfiguration[] getConfigurations()
    {
        return getCurrentConfigurations();
    }

    private HGraphicsConfiguration[] getCurrentConfigurations()
    {
        // Outside 3D output mode only the 2D entries are offered, even when stereo is supported.
        return cm.is3dOutputMode() ? configurations : configurations2d;
    }
    
    public HGraphicsConfiguration getDefaultConfiguration()
    {
        return defaultConfig;
    }

    public HGraphicsConfiguration getCurrentConfiguration()
    {
        return currentConfig;
    }

    /**
     * currentConfig changes only when the manager reports success; on false the old entry is kept.
     */
    private boolean setCurrentConfiguration( GraphicsConfiguration config )
    {
        if ( cm.setGraphicsConfiguration(config.getResolution(), config.getDisplayAspectRatio(), config.getS3D()) )
        {
            currentConfig = config;
            return true;
        }

        return false;
    }

    public boolean setGraphicsConfiguration( HGraphicsConfiguration config ) throws HPermissionDeniedException,
            HConfigurationException
    {
        // A request equal to the current entry succeeds at once, with no checks and no manager
        // call.
        if ( config.equals(currentConfig) )
            return true;

        HGraphicsConfigTemplate template = config.getConfigTemplate();
        // A failing preference check returns false rather than throwing; the pixel-aligned check
        // goes through the local isValidPriority with its own rule.
        if ( isValidPriority(template, HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT, false) == false ||
             isValidPriority(template, HScreenConfigTemplate.ZERO_VIDEO_IMPACT, false) == false ||
             isValidPriority(template, HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT, false) == false ||
             isValidPriority(template, HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED, true) == false ||
             isValidPriority(template, HGraphicsConfigTemplate.VIDEO_MIXING, true) == false )
            return false;

        // The cast requires config to be a GraphicsConfiguration; any other implementation throws
        // ClassCastException.
        GraphicsConfiguration newConfig = (GraphicsConfiguration) config;

        // The second argument is true when the stereo property is not 2D; a refusal is reported as
        // false.
        if ( cm.isAcceptedChangeConfigS3D(newConfig.getResolution(), !ConfigurationManager.isTwod(newConfig.getS3D())) == false )
            return false;

        // Acceptance is checked before permission, so an unacceptable config throws
        // HConfigurationException even when permission is missing.
        if ( cm.isAcceptedChangeConfig(config) == false )
            throw new HConfigurationException();

        // resolution 6 may be set without configuration permission
        if ( cm.hasConfigPermission(false, true, true) == false )
            if ( newConfig.getResolution() != 6 )
                throw new HPermissionDeniedException();

        return setCurrentConfiguration( newConfig );
    }


    /**
     * Searches the full list whatever the output mode, unlike getConfigurations.
     */
    public boolean isValidConfiguration( HGraphicsConfiguration config )
    {
        for ( int i = 0; i < configurations.length; i++ )
            if ( config.equals( configurations[i] ) )
                return true;

        return false;
    }

    /**
     * Only the required pixel-aligned check is special-cased. When the template has a preference
     * object there that is neither null nor an HVideoConfiguration, it is checked as non-required.
     * Every other case is passed to the manager unchanged.
     */
    private static boolean isValidPriority( HScreenConfigTemplate template, int preferenceId, boolean requiredMatch )
    {
        if ( preferenceId == HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED && requiredMatch == true )
        {
            // a missing or video configuration preference object is always accepted
            Object pref = template.getPreferenceObject(HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED);
            if ( pref == null || pref instanceof HVideoConfiguration )
                return true;
            else
                return ConfigurationManager.isValidPriority(template, preferenceId, false);
        }
        else
            return ConfigurationManager.isValidPriority(template, preferenceId, requiredMatch);
    }

    /**
     * The pixel-aligned check here is non-required, so it bypasses the special case in
     * isValidPriority. Any failed check gives null, and otherwise the first matching entry is
     * returned.
     */
    public HGraphicsConfiguration getBestConfiguration( HGraphicsConfigTemplate template )
    {
        // check current setting
        if ( ConfigurationManager.isValidTemplate(template, currentConfig) == false )
            return null;

        if ( isValidPriority(template, HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT, false) == false ||
             isValidPriority(template, HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT, false) == false ||
             isValidPriority(template, HGraphicsConfigTemplate.VIDEO_MIXING, true) == false ||
             isValidPriority(template, HGraphicsConfigTemplate.IMAGE_SCALING_SUPPORT, false) == false ||
             isValidPriority(template, HGraphicsConfigTemplate.MATTE_SUPPORT, false) == false ||
             isValidPriority(template, HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED, false) == false )
            return null;

        return getMatchedConfig( cm.getConfigMatches(template, configurations) );
    }

    /**
     * matches is indexed like configurations and the first true wins, so 2D entries come before 3D
     * ones; for example {false, true, ...} returns configurations[1].
     */
    private HGraphicsConfiguration getMatchedConfig( boolean[] matches )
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
    public HGraphicsConfiguration getBestConfiguration( HGraphicsConfigTemplate[] templates )
    {
        HGraphicsConfiguration config;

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
    private GraphicsConfiguration getConfiguration(int resolution, int aspectRatio, S3DProperty s3d)
    {
        for ( int i = 0; i < configurations.length; i++ )
        {
            if ( configurations[i].getResolution() == resolution
                    && configurations[i].getDisplayAspectRatio() == aspectRatio
                    && cm.compareS3D( configurations[i].getS3D(), s3d) == true )
            {
                return configurations[i];
            }
        }

        return null;
    }

    // Changes the current configuration without going through the configuration manager
    boolean changeInternalConfiguration( int resolution, int aspectRatio, S3DProperty s3d )
    {
        GraphicsConfiguration config = null;

        // A null s3d keeps the current stereo property; for example, current (2,3,ONE_PLANE) with
        // (1,3,null) looks for (1,3,ONE_PLANE).
        if ( s3d != null )
            config = getConfiguration( resolution, aspectRatio, s3d );
        else
            config = getConfiguration( resolution, aspectRatio, currentConfig.getS3D() );

        // Returns true only when a matching entry differs from the current one; otherwise
        // currentConfig stays and the result is false.
        if ( config != null )
        {
            if ( currentConfig.equals(config) == false ) 
            {
                // leaving two-plane mode requires repainting the graphics scene
                if ( cm.isTwoPlanes(currentConfig.getS3D()) && cm.isTwoPlanes(config.getS3D()) == false )
                    SceneManager.getInstance().repaint();

                // The repaint is requested before currentConfig is replaced, and only for a change
                // from two planes to a non-two-plane property.
                currentConfig = config;
                return true;
            }
        }
        return false;
    }

    void fireConfigurationEvent()
    {
        // The event source is the default graphics device of the default HScreen, not this object.
        HScreen screen = HScreen.getDefaultHScreen();
        HGraphicsDevice device = screen.getDefaultHGraphicsDevice();
        
        lm.call( new ChangeConfiguration(new HScreenConfigurationEvent(device)) );
    }

    public void addScreenConfigurationListener( HScreenConfigurationListener hscl )
    {
        lm.addListener( hscl );
    }

    public void addScreenConfigurationListener( HScreenConfigurationListener hscl, HScreenConfigTemplate template,
            HGraphicsConfiguration config, HScreenDevice device )
    {
        // The listener is always added. A template that is not an HGraphicsConfigTemplate,
        // including null, triggers an immediate report, as does a config the template does not
        // support.
        lm.addListener( hscl );
        if ( template instanceof HGraphicsConfigTemplate )
        {
            if ( ((HGraphicsConfigTemplate) template).isConfigSupported( config ) == false )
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
        cm.removeGraphicsDevice(this);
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
