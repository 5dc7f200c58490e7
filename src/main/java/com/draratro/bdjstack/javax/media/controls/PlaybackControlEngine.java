/*
 * Bridges Java Blu-ray player controls to a native playback engine through a lazily created
 * singleton whose static fields hold the current disc, title and playlist ids. Its public methods
 * wrap native calls for starting and stopping playlists, seeking to marks and play items, stream,
 * language and angle selection, registers and audio mixing. play() applies any preset video size,
 * registers the player's controls, and picks the native start call by whether a time, play item or
 * mark is given. Times cross the native boundary as 45 kHz ticks: ticks become nanoseconds by
 * *1000000/45, and nanoseconds become ticks by *45/1000000. The static post* methods pass playback
 * status changes to the registered player and controls, and each does nothing when its target
 * field is null.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.bdjstack.javax.media.content.service.Player;
import com.draratro.bdjstack.javax.tv.service.navigation.ServiceComponentManager;
import com.draratro.bdjstack.org.bluray.bdplus.StatusImpl;
import com.draratro.bdjstack.org.bluray.ui.FrameAccurateAnimationClock;
import com.draratro.bdjstack.org.bluray.ui.MediaClock;
import com.draratro.bdjstack.org.dvb.dsmcc.DSMCCStreamEventManager;
import com.draratro.bdjstack.org.havi.ui.ConfigurationManager;
import com.draratro.bdjstack.ti.Database;
import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Rectangle;
import java.util.Vector;

import javax.media.Clock;
import javax.media.Controller;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.tv.locator.Locator;
import javax.tv.media.AWTVideoSize;
import javax.tv.media.MediaSelectSucceededEvent;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.InvalidAngleException;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskedEvent;
import org.bluray.net.BDLocator;
import org.bluray.ti.CodingType;
import org.midebex.s3d.media.AlignedSubtitleChangeEvent;
import org.midebex.s3d.media.GraphicsOffsetSequenceChangeEvent;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.davic.net.InvalidLocatorException;
import org.dvb.media.SubtitleAvailableEvent;
import org.dvb.media.SubtitleNotAvailableEvent;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

/**
 * Implements MediaClock so the frame-accurate animation clock can read media time from this
 * object; the constructor registers it there.
 */
public class PlaybackControlEngine implements MediaClock
{
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static PlaybackControlEngine instance;
    /**
     * Disc id and title number are written only by postTitleChangeEvent, which takes the disc id
     * from the database.
     */
    private static String    currentDiscId       = null;
    private static int       currentTitleNumber  = -1;		// for Player Class
    /**
     * -1 means no playlist is current; isStarted(), stop() and skipToMark() all test for this
     * value.
     */
    private static int       currentPlayListId   = -1;		// for Player Class
    /**
     * One-entry cache for isPipPlayListPlaying(): when the current playlist equals this id, the
     * stored answer in isCachedPipPlayList is reused; resetPlayIds() clears it.
     */
    private static int       cachedPlayListId    = -1;
    /**
     * Stream number chosen through selectSecondaryVideoStream() while nothing was playing; play()
     * may reapply it after the native start and then sets it back to -1.
     */
    private static int       secondaryVideoStream = -1;
    private static boolean   isCachedPipPlayList = false;
    /**
     * isPipPlayable() needs both flags to be true; otherwise play() refuses to start a different
     * playlist that is a PiP playlist.
     */
    private static boolean   pipPlayableByScale  = true;
    private static boolean   pipPlayableByKeep   = true;
    /**
     * Set by postPlaySuspendEvent and cleared by postPlayResumeEvent; when it is true, a failed
     * native stop puts the player back in the Prefetched state.
     */
    private static boolean   suspendPlaying      = false;
    /**
     * The player whose controls were last registered; every control field below is fetched from it
     * by registerControls() and cleared by unregisterControls().
     */
    private static AbstractPlayer        playerControl      = null;
    private static AngleControl          angleControl       = null;
    private static PlaybackControl       playbackControl    = null;
    private static MediaTimeEventControl mediaTimeEventControl 
                                                            = null;
    private static SubtitlingControl     subtitleControl    = null;
    private static UOMaskTableControl    uoMaskControl      = null;
    private static PiPControl            pipControl         = null;
    /**
     * Holds either an AWTVideoSize or a VideoTransformation, or null; play() applies it to the
     * player's matching control and then clears it, so a preset is used for one start only.
     */
    private static Object presetSize = null;
	
    private static AlignedSubtitleControl        alignedSubtitleControl      = null;
    private static GraphicsOffsetSequenceControl graphicsOffsetControl       = null;
    
    /**
     * Codes returned by the native getCurrentFrameRate(), mapped to frames per second by
     * getFrameRate().
     */
    private static final int FRAME_RATE_23_976 = 0x00;
    private static final int FRAME_RATE_24     = 0x01;
    private static final int FRAME_RATE_25     = 0x02;
    private static final int FRAME_RATE_29_97  = 0x03;
    private static final int FRAME_RATE_50     = 0x04;
    private static final int FRAME_RATE_59_94  = 0x05;
    
    /**
     * Selector values passed as the type argument of the native mixer and panning calls.
     */
    private static final int MIXER_PRIMARY_AUDIO = 0x00;
    private static final int MIXER_SECONDARY_AUDIO = 0x01;
    private static final int MIXER_OVERALL = 0x02;

    
    /**
     * Looked up by classForName() on first use and then used as the lock in postMediaSelectEvent,
     * postPlaySuspendEvent, postPlayResumeEvent and postDataStarvedEvent.
     */
    static Class playbackControlEngineClass;

    /**
     * Initialises the native side first, then hands this object to the animation clock and creates
     * the service component and stream event manager singletons, which later callbacks post to.
     */
    private PlaybackControlEngine()
    {
    	this.init();
    	FrameAccurateAnimationClock.getInstance().setMediaClock(this);
    	ServiceComponentManager.getInstance();
    	DSMCCStreamEventManager.getInstance();
    }// end of Constructor

    /**
     *	Creates PlaybackControlEngine object.
     *
     *	@return PlaybackControlEngine object
     */
    public static PlaybackControlEngine getInstance()
    {
        // Lazy creation: the constructor, and so the native init(), runs only on the first call.
        if( instance == null ){
            instance = new PlaybackControlEngine();
        }
        return instance;
    }// end of getInstance()
    
    public String getCurrentDiscId() 
    {
        return currentDiscId;
    }
    public int getCurrentTitleNumber() 
    {
        return currentTitleNumber;
    }
    public int getCurrentPlayListId()
    {
        return currentPlayListId;
    }
    /**
     * Changes only the Java-side id; no native playback is started or stopped.
     */
    public void setCurrentPlayListId(int playListId)
    {
        currentPlayListId = playListId;
    }
    /**
     * Callers treat -1 as "no current play item": play() restarts, the locator methods drop the
     * playlist and item ids, and skipToPlayItem() compares against it.
     */
    private native int getCurrentPlayItemId();    
    
    public AbstractPlayer getPlayer() { return playerControl; }

    /**
     * Stores a size for the next play() to apply; calling it again before play() replaces the
     * earlier preset.
     */
    synchronized
    void presetVideoSize( Object size )
    {
        presetSize = size;
    }// end of presetVideoSize()
    
    /**
     * Moves the preset video to the given position, keeping its size.
     */
    synchronized
    void resetVideoPosition( int x, int y, int w, int h )
    {
        if( presetSize == null ) return;
    	// For a pixel size, the source rectangle and the destination width and height are kept,
    	// and only the destination origin moves to (x, y).
    	if( presetSize instanceof AWTVideoSize ){
    	    AWTVideoSize as = (AWTVideoSize)presetSize;
    	    presetSize = new AWTVideoSize( 
    	    	as.getSource(),
    	    	new Rectangle( x, y, as.getDestination().width, as.getDestination().height ));
    	}
    	else if( presetSize instanceof VideoTransformation ){
    	    VideoTransformation vt = (VideoTransformation)presetSize;
    	    presetSize = new VideoTransformation(
    	        vt.getClipRegion(), vt.getScalingFactors()[0], vt.getScalingFactors()[1],
        	    new HScreenPoint((float)x/w, (float)y/h ));
    	} 
    }// end of resetVideoPosition()

    /**
     * Converts a normalised preset to pixels for a w×h screen: the source is the full screen, and
     * the destination is the position and scale times the screen size. For example, position
     * (0.25, 0.25) and scale (0.5, 0.5) on 1920×1080 give the destination (480, 270, 960, 540).
     * The int casts truncate. A pixel preset is returned as stored, and null means no preset.
     */
    synchronized 
    AWTVideoSize getPresetAWTVideoSize( int w, int h )
    {
    	if( presetSize instanceof AWTVideoSize ){    		
    	    return (AWTVideoSize)presetSize;
    	}
	    else if( presetSize instanceof VideoTransformation ){
    	    VideoTransformation vt = (VideoTransformation)presetSize;
    	    return new AWTVideoSize( 
    	        new Rectangle( 0, 0, w, h ),
    	        new Rectangle( 
    	            (int)(w*vt.getVideoPosition().x), (int)(h*vt.getVideoPosition().y), 
    	            (int)(w*vt.getScalingFactors()[0]), (int)(h*vt.getScalingFactors()[1])));
    	}
	    return null;
    }// end of getPresetAWTVideoSize()
    
    /**
     * Inverse of getPresetAWTVideoSize(): the destination (480, 270, 960, 540) on 1920×1080
     * becomes scale (0.5, 0.5) and position (0.25, 0.25) with a null clip region. A stored
     * transformation is returned unchanged, and null means no preset.
     */
    synchronized
    VideoTransformation getPresetVideoTrans( int w, int h )
    {
        if( presetSize instanceof AWTVideoSize ){    		
    	    AWTVideoSize as = (AWTVideoSize)presetSize;
    	    return new VideoTransformation( null,
    	        (float)as.getDestination().width /w, (float)as.getDestination().height/h,
    	        new HScreenPoint( (float)as.getDestination().x/w, (float)as.getDestination().y/h ));
    	}
    	else if( presetSize instanceof VideoTransformation ){
    	    return (VideoTransformation)presetSize;
    	}
	    return null;
    }// end of getPresetVideoTrans()

    /**
     * Start playing of the specified playlist.
     * @param playListId playlist id
     * @param playItemId playitem id
     * @param markId mark id
     * @param time time
     * @return true if the playlist is playing.
     */
    public boolean play(int playListId, int playItemId, int markId, Time time,
        float rate, AbstractPlayer playerControl)
    {
        // Takes the ConfigurationManager lock before this engine's lock; any code that holds both
        // must take them in the same order.
        synchronized( ConfigurationManager.getInstance())
  	    {
  	        synchronized( this )
  	        {
  	    	    // The preset is applied through the controls' internal setters and cleared before
  	    	    // the start checks below, so it is used up even when play() then returns false.
  	    	    if( presetSize != null ){
	    	        if( presetSize instanceof AWTVideoSize ){
		                AWTVideoSizeControl vsc = (AWTVideoSizeControl)
		    	            playerControl.getControl("javax.tv.media.AWTVideoSizeControl");
		                vsc.setSizeInternal( (AWTVideoSize)presetSize );
		            }
		    	    else if( presetSize instanceof VideoTransformation ){
		    	        BackgroundVideoPresentationControl bvp = (BackgroundVideoPresentationControl)
		    	            playerControl.getControl("org.dvb.media.BackgroundVideoPresentationControl");
		    	        bvp.setVideoTransformInternal((VideoTransformation)presetSize );
		    	    }
		    	    presetSize =null;
		        }
  	    	
  			    boolean result = true;
  			
  			    // The PiP and version checks apply only when switching to a different playlist;
  			    // each posts a ResourceUnavailableEvent to the caller's player and returns false,
  			    // leaving the registered controls untouched.
  			    if( !isPipPlayable()
    		        && playListId != currentPlayListId 
    		        && isPipPlayList( playListId ))
    		    {
            	    playerControl.postExternalEvent( new ResourceUnavailableEvent( 
            	        playerControl, "cannot play PiP with scale or keep" ));
            	    return false;
  			    }
  			    else if( playListId != currentPlayListId 
      	            && !Database.getDatabase().checkPlayListVersion( playListId ))
			    {
                    playerControl.postExternalEvent( new ResourceUnavailableEvent( 
                        playerControl, "PlayList version incompatible" ));
    	            return false;
			    }
			    else
			    {
  	    	        // Compared before registerControls() replaces the static playerControl, which
  	    	        // is the only point where the old player can still be seen.
  	    	        boolean isDifferentControl = 
  	    		        ( playerControl != PlaybackControlEngine.playerControl );
  	    	    
  			        // After this call every static post* callback reaches this player and its
  			        // controls, and PlayListTimeBase is bound to it as its clock.
  			        registerControls( playerControl );
  	    	    
                    PlayListTimeBase.setClock( playerControl );
                    
		  		    // A full native start happens for a new player, when nothing is current, for a
		  		    // different playlist, when a start time is given, or when no play item is
		  		    // current. Otherwise only the rate changes: the same player resuming the same
		  		    // running playlist with a null time just calls setRate(rate).
		  		    if( isDifferentControl || currentPlayListId == -1 
		                || playListId != currentPlayListId
		  		        || time != null || getCurrentPlayItemId() == -1 )
				    {
                        // Media time events are registered for the new playlist, and the current
                        // id is set before the native start; the failure branch below must
                        // therefore put the id back to -1.
                        mediaTimeEventControl.registerEvents(playListId);
                		currentPlayListId = playListId;
	        	        // Read before the start call so that the restore step below can tell
	        	        // whether the start changed the secondary video stream.
	        	        int oldStream = getCurrentSecondaryVideoStream();
	        		    
	        		    // Precedence is a start time, then a play item, then a mark, and otherwise
	        		    // the playlist's beginning; a mark id is ignored when a play item id is
	        		    // given.
	        		    if( time != null ){ // NPT
				            result = playPlayListAtTime( playListId, time );
			            }
			            else if( playItemId != -1 ){
				            result = playPlayListAtItem( playListId, playItemId );            
			            }
			            else if( markId != -1 ){
		                    result = playPlayListAtMark( playListId, markId );
			            }
			            else{
		                    result = playPlayList( playListId );
			            }
			                                  
			            // restore the secondary video stream selected before playback started
			            if( oldStream != 0xff && oldStream == secondaryVideoStream
			                && oldStream != getCurrentSecondaryVideoStream() )
			            {
			                setSecondaryVideoStream( oldStream );
			                secondaryVideoStream = -1;
			            }
			    
                        // A fresh start is not followed by a rate call for rate 1.0.
                        if( rate != 1.0f ){ setRate( rate ); }
				    }
				    else
				    {
				        setRate( rate );
				    }
                }

			    // On a failed start the controls are released and no playlist is current, so
			    // isStarted() reports false.
			    if( !result ){ 
		            unregisterControls();
		            currentPlayListId = -1;
		            return false;
			    }
			    else if( !SysProfile.supportsEventExtension()){
                    ServiceComponentManager.getInstance().postUpdateEvent( false );
                }
			}
		} 
		return true;
    }// end of play()

    /**
     * Stop playing of the specified playlist.
     * @param reset current playlist id will be set to -1
     * if reset is true.
     * @return true if stop succeeded.
     */
    public boolean stop( boolean reset )
    {
   	    // Synchronised on this engine, the same lock that play(), isStarted() and
   	    // getCurrentLocator() use.
   	    synchronized( this )
   	    {
            // With no current playlist, stop() succeeds without calling the native stop.
            if( currentPlayListId == -1 ){ 
                return true;
            }
  	    
	        if( !stopPlay( reset )){
                // A failed native stop while playback is suspended moves the player back to
                // Prefetched before reporting failure.
                if( suspendPlaying ) playerControl.setTargetState( Controller.Prefetched );
			    return false;   	    
		    }
		    else if( reset ){
		        unregisterControls();    
		        resetPlayIds();
		    }
	    }
	    return true;
    }// end of stop()

    public native float setRate( float r );
    public native float getRate();
    public native float checkRate( float r );
    /**
     * Native playable time in 45 kHz ticks, converted to nanoseconds: 45,000 ticks × 1,000,000 /
     * 45 = 1,000,000,000 ns, or one second. The multiply overflows a long above about 9.2e12
     * ticks.
     */
    public long   getDuration() { return getPlayableTime()*1000000L/45L; }
    /**
     * When a play item is current, the locator carries the playlist, play item and component tags;
     * otherwise only disc and title, with -1 for the other ids. An InvalidLocatorException is
     * printed and gives null.
     */
    public BDLocator getCurrentLocator() 
    { 
    	synchronized( this )
    	{
    	    try { 
    	        int    playItemId = getCurrentPlayItemId();
    	        String[] tags = getComponentTags();
    	        if( playItemId != -1 ){
		            return new BDLocator( currentDiscId, currentTitleNumber,
    	    				              currentPlayListId, playItemId, -1, tags ); 
    	        }
		        return new BDLocator( currentDiscId, currentTitleNumber, -1, -1, -1, null ); 
    	    }
    	    catch( InvalidLocatorException e ){
    	        e.printStackTrace();
    	    }
	    } 
	    return null;
    }// end of getCurrentLocator()
    
    public BDLocator[] getCurrentComponents()
    {
        return( getCurrentComponents( currentDiscId, currentTitleNumber ));
    }// end of getCurrentComponents()

    /**
     * Builds one locator per component tag, each carrying that single tag, so a caller can tell
     * the selected streams apart; a locator error is printed and gives null.
     */
    public BDLocator[] getCurrentComponents( String discId, int titleNumber )
    {
    	synchronized( this )
    	{
            try{
                String[] tags = getComponentTags();
                if( tags == null ) return null;
                BDLocator[] locators = new BDLocator[tags.length];
                int playItemId = getCurrentPlayItemId();
                for( int i=0; i<tags.length; i++ ){
                    if( playItemId != -1 ){
                        locators[i] = new BDLocator( discId, titleNumber, 
                                               currentPlayListId, playItemId, -1,
                                               new String[]{ tags[i] });
                    }
                    else {
                        locators[i] = new BDLocator( currentDiscId, currentTitleNumber, -1, -1, -1, null ); 
                    }
                }
                return locators;
    	    }
    	    catch( InvalidLocatorException e ){
    	        e.printStackTrace();
    	    }
	    } 
	    return null;
    }// end of getCurrentComponents()

    /**
     * "V1:1" is always first. An audio or subtitle tag is added only when the current stream
     * number is not the skipped value and its stream list is non-empty; the V2 and A2 tags need
     * secondary stream support, and V2 skips both 0xff and 0xfe. For example, primary audio 2 and
     * subtitle 0xfff without secondary support give ["V1:1", "A1:2"].
     */
    private String[] getComponentTags()
    {
        Vector v = new Vector();
        int stream;
        v.add( "V1:1" );
        if(( stream = getCurrentPrimaryAudioStream()) != 0xff ){
            int[] st = getAllPrimaryAudioStreams();
            if( st!=null && st.length>0 ){ v.add( "A1:"+stream ); }
        }
        if( SysProfile.supportsSecondaryStream()){
	        if(( stream = getCurrentSecondaryVideoStream()) != 0xff && stream != 0xfe){ 
                v.add( "V2:"+stream ); 
            }
            if(( stream = getCurrentSecondaryAudioStream()) != 0xff ){
                int[] st = getAllSecondaryAudioStreams();
                if( st!=null && st.length>0 ){ v.add( "A2:"+stream ); }
            }
        }
        if(( stream = getCurrentSubtitleStream()) != 0xfff ){
            int[] st = getAllSubtitleStreams();
            if( st!=null && st.length>0 ){ v.add( "P:"+stream ); }
        }
        return (String[])v.toArray( new String[v.size()] );
    }// end of getComponentTags()

    /**
     * The PiP cache id is cleared as well, so the next isPipPlayListPlaying() asks the native side
     * again.
     */
    private void resetPlayIds(){
    	currentPlayListId = -1;
    	cachedPlayListId = -1;
    }// end of resetPlayIds()
    
    private native boolean playPlayList( int id );
    private native boolean stopPlay( boolean reset );

    private native long getPlayableTime();    
    
    /**
     * Wraps the nanosecond value below in a JMF Time.
     */
    public Time getMediaTime() { return new Time( getMediaNanoseconds()); }
    
    /**
     * Native position in 45 kHz ticks, converted to nanoseconds: 90,000 ticks gives 2,000,000,000
     * ns.
     */
    public long getMediaNanoseconds() { return getCurrentPosition()*1000000L/45L; }
    
    /**
     * Clock.RESET is matched by identity and sends -1 to the native side. Any other time is
     * converted to ticks, so 2 s (2,000,000,000 ns) becomes 90,000 ticks, and the integer division
     * truncates times below one tick to 0.
     */
    public void setStopTime( Time t )
    { 
        if( t == Clock.RESET ){ setStopPosition( -1L ); }
        else { setStopPosition( t.getNanoseconds()*45L/1000000L ); }
    }// end of setStopTime()
    
    /**
     * Get currentframerate which supports 23.976/24/25/29.97/50/59.94.
     * @param pip true to get the frame rate of the secondary video
     * @return frame rate of the video. If no fps, return 0.0;
     */
    public float getFrameRate( boolean pip )
    {
        // Maps the native code to frames per second; any code other than the six listed gives 0.0.
        switch( getCurrentFrameRate( pip )){
        case FRAME_RATE_23_976: return 23.976f;
        case FRAME_RATE_24    : return 24.0f;
        case FRAME_RATE_25    : return 25.0f;
        case FRAME_RATE_29_97 : return 29.97f;
        case FRAME_RATE_50    : return 50.0f;
        case FRAME_RATE_59_94 : return 59.94f;
        default: break;
        }
        return 0.0f;
    }

    /**
     * Synchronised, so it sees the id that play(), stop() and postTitleChangeEvent set under the
     * same lock.
     */
    public synchronized boolean isStarted()
    { 
        return( currentPlayListId != -1 );
    }
    
    /**
     * A 500 ms start time becomes 22,500 ticks. A negative result is refused without calling the
     * native start, and play() then treats this as a failed start.
     */
    private boolean playPlayListAtTime( int playlistId, Time time )
    {
        long ticks = time.getNanoseconds()*45L/1000000L;
        if( ticks < 0L || !playPlayListAtTime( playlistId, ticks )){
            return false;
        }
        return true;
    }// end of playPlayListAtTime()
    
    private native boolean playPlayListAtTime( int playlistId, long ticks );

    private native long   getCurrentPosition();    
    private native void   setStopPosition( long t );
    
    // 0:23.976 1:24 2:25 3:29.97 4:50 5:59.94
    private native int    getCurrentFrameRate( boolean pip );
    
    public native void waitMediaPresentation();

    public void clearMediaEventTime(){ clearEventTime(); }
    
    /**
     * Nanoseconds are converted to ticks with the same formula that removeMediaEventTime uses, so
     * the same nanosecond value removes the entry it added.
     */
    public void addMediaEventTime( long when )
    { 
        addEventTime( when*45L/1000000L );
    }// end of addMediaEventTime()

    public void removeMediaEventTime( long when ){ 
        removeEventTime( when*45L/1000000L );
    }
    
    private native void addEventTime( long ticks );
    private native void removeEventTime( long ticks );
    private native void clearEventTime();
    
    // mark type 1: entry mark, 2: link point
    public boolean skipToNextMark( int type ) throws IllegalArgumentException
    {
        // Only types 1 and 2 are accepted; any other value throws instead of returning false.
        if( type == 1 )      return skipToNextEntryMark();
        else if( type == 2 ) return skipToNextLinkPoint();
        
        throw new IllegalArgumentException( "invalid mark type: "+type );
    }// end of skipToNextMark()

    public boolean skipToPreviousMark( int type ) throws IllegalArgumentException
    {
        if( type == 1 )      return skipToPrevEntryMark();
        else if( type == 2 ) return skipToPrevLinkPoint();
        
        throw new IllegalArgumentException( "invalid mark type: "+type );
    }// end of skipToPreviousMark()
    
    public void skipToMark( int markId ) throws IllegalArgumentException
    {
        // The lock keeps the current playlist from changing between the check and the native seek;
        // a native failure is reported as an invalid mark id.
        synchronized( this ){
            if( currentPlayListId == -1 ){
                throw new IllegalArgumentException( "no current playlist" );
            }
            else if( !skipToPlayListMark( markId )){
                throw new IllegalArgumentException( "invalid mark id: "+markId );
            }
        }
    }// end of skipToMark()
    
    public void skipToPlayItem( int playItemId ) throws IllegalArgumentException
    {
        synchronized( this ){
            // Returns quietly when nothing is playing or the item is already current; only a
            // native refusal throws.
            if( currentPlayListId == -1 || playItemId == getCurrentPlayItemId()){
                return;
            }
            else if( !skipToPlayListItem( playItemId )){
                throw new IllegalArgumentException( "invalid playitem id: "+playItemId );
            }
        }
    }// end of skipToPlayItem()
    
    private native boolean skipToNextEntryMark();
    private native boolean skipToNextLinkPoint();
    private native boolean skipToPrevEntryMark();
    private native boolean skipToPrevLinkPoint();
    
    // playlist mark id
    private native boolean skipToPlayListMark( int markId );
    private native boolean skipToPlayListItem( int playItemId );

    // playlist id and mark id
    private native boolean playPlayListAtMark( int playListId, int markId );
    private native boolean playPlayListAtItem( int playListId, int playItemId );
    
    public native boolean accessiblePlayList( int id );

    public int[] listAvailablePrimaryAudioStreams(){
        return getAllPrimaryAudioStreams();
    }
    public int[] listAvailableSecondaryAudioStreams(){
        return getAllSecondaryAudioStreams();
    }
    
    /**
     * Removes duplicate language codes while keeping first-seen order, using a linear
     * Vector.contains() check per entry; the native array must not be null, or ls.length throws.
     */
    public String[] listAvailablePrimaryAudioLangs(){
        Vector v = new Vector();
        String[] ls = getAllPrimaryAudioLangs();
        for( int i=0 ;i<ls.length; i++ ){
            if( !v.contains( ls[i] )){
                v.add( ls[i] );
            }
        }
        return (String[])v.toArray( new String[v.size()] );
    }// end of listAvailablePrimaryAudioLangs()
    
    public String[] listAvailableSecondaryAudioLangs(){
        Vector v = new Vector();
        String[] ls = getAllSecondaryAudioLangs();
        for( int i=0 ;i<ls.length; i++ ){
            if( !v.contains( ls[i] )){
                v.add( ls[i] );
            }
        }
        return (String[])v.toArray( new String[v.size()] );
    }// end of listAvailableSecondaryAudioLangs()
    
    public int getCurrentPrimaryAudioStream(){
        return getPrimaryAudioStream();
    }
    public int getCurrentSecondaryAudioStream(){
        return getSecondaryAudioStream();
    }
    public String getCurrentPrimaryAudioLang(){
        return getPrimaryAudioLang();
    }
    public String getCurrentSecondaryAudioLang(){
        return getSecondaryAudioLang();
    }
   	
    /**
     * The select methods turn a false native result into the checked exception that the media
     * control interfaces declare.
     */
    public void selectPrimaryAudioStream( int stream ) throws StreamNotAvailableException { 
        if( !setPrimaryAudioStream( stream )){
            throw new StreamNotAvailableException( "invalid primary audio: "+stream );
        }
    }// end of selectPrimaryAudioStream();
    
    public void selectSecondaryAudioStream( int stream ) throws StreamNotAvailableException { 
        if( !setSecondaryAudioStream( stream )){
            throw new StreamNotAvailableException( "invalid secondary audio: "+stream );
        }
    }// end of selectSecondaryAudioStream();

    public void selectPrimaryAudioLang( String lang ) throws LanguageNotAvailableException { 
        if( !setPrimaryAudioLang( lang )){
            throw new LanguageNotAvailableException( "invalid primary audio: "+lang );
        }
    }// end of selectPrimaryAudioLang();
     
    public void selectSecondaryAudioLang( String lang ) throws LanguageNotAvailableException { 
        if( !setSecondaryAudioLang( lang )){
            throw new LanguageNotAvailableException( "invalid secondary audio: "+lang );
        }
    }// end of selectSecondaryAudioLang();
    
    /**
     * Returns whatever language string the native side reports after choosing the default.
     */
    public String selectPrimaryAudioDefaultLang() {
        return setPrimaryAudioDefaultLang();
    }
    public String selectSecondaryAudioDefaultLang() {
        return setSecondaryAudioDefaultLang();
    }
		 	    
    private native int     getPrimaryAudioStream();
    private native int     getSecondaryAudioStream();
    private native int[]  getAllPrimaryAudioStreams();
    private native int[]  getAllSecondaryAudioStreams();
    private native String  getPrimaryAudioLang();
    private native String  getSecondaryAudioLang();
    private native String[]  getAllPrimaryAudioLangs();
    private native String[]  getAllSecondaryAudioLangs();
    private native boolean setPrimaryAudioStream( int id );
    private native boolean setSecondaryAudioStream( int id );
    private native boolean setPrimaryAudioLang( String lang );
    private native boolean setSecondaryAudioLang( String lang );
    private native String  setPrimaryAudioDefaultLang();
    private native String  setSecondaryAudioDefaultLang();

    /**
     *	SubtitlingControl
     */
    public int[] listAvailableSubtitleStreams()
    {
        // Returns the native array as is, with no copying or filtering.
        return getAllSubtitleStreams();
    }// end of listAvailableSubtitleStreams()
    
    public String[] listAvailableSubtitleLangs()
    {
        Vector v = new Vector();
        String[] ls = getAllSubtitleLangs();
        for( int i=0 ;i<ls.length; i++ ){
            if( !v.contains( ls[i] )){
                v.add( ls[i] );
            }
        }
        return (String[])v.toArray( new String[v.size()] );
    }// end of listAvailableSubtitleLangs()

    public int getCurrentSubtitleStream()
    {
        return getSubtitleStream();
    }// end of getCurrentSubtitleStream()
    public String getCurrentSubtitleLang()
    {
        return getSubtitleLang();
    }// end of getCurrentSubtitleLang()

    public void selectSubtitleStream( int stream ) throws StreamNotAvailableException
    {
        // 0xfff is refused before the native call; it is also the value for which
        // getComponentTags() adds no subtitle tag.
        if( stream == 0xfff || !setSubtitleStream( stream )){
            throw new StreamNotAvailableException( "invalid subtitle: "+stream );
        }
    }// end of selectSubtitleStream()
    
    public void selectSubtitleLang( String lang ) throws LanguageNotAvailableException
    {
        if( !setSubtitleLang( lang )){
            throw new LanguageNotAvailableException( "invalid subtitle: "+lang );
        }
    }// end of selectSubtitleLang()

    public String selectSubtitleDefaultLang()
    {
        return setSubtitleDefaultLang();
    }// end of selectSubtitleDefaultLang()

    public boolean isSubtitlingOn()
    {
        return getSubtitleDisp();
    }// end of isSubtitlingOn()
    
    public boolean setSubtitling( boolean disp )
    {
        return setSubtitleDisp( disp );
    }// end of setSubtitling()
    
    public CodingType getSubtitleCodingType()
    {
        // Only 0x90 and 0x92 map to a coding type; any other native value gives null.
        int type = getSubtitleType();
        if( type == 0x90 ) return CodingType.PRESENTATION_GRAPHICS;
        else if( type == 0x92 ) return CodingType.TEXT_SUBTITLE;
        return null;
    }// end of getSubtitleCodingType()

    public int getSubtitleStyle()
    {
        return getTextSTStyle();
    }// end of getSubtitleStyle()

    public void setSubtitleStyle( int style ) throws SubtitleStyleNotAvailableException
    {
        // A false native result becomes an exception that carries no message.
        if( !setTextSTStyle( style )){
            throw new SubtitleStyleNotAvailableException();        
        }
    }// end of setSubtitleStyle()

    public native boolean isPipSubtitleMode();
    public native boolean setPipSubtitleMode( boolean pip );

    private native int     getSubtitleStream();
    private native int[]   getAllSubtitleStreams();
    private native String  getSubtitleLang();
    private native String[]  getAllSubtitleLangs();
    private native boolean setSubtitleStream( int id );
    private native boolean setSubtitleLang( String lang );
    private native String  setSubtitleDefaultLang();
    private native int     getSubtitleType();

    private native int     getTextSTStyle();
    private native boolean setTextSTStyle( int id );

    private native boolean getSubtitleDisp();
    private native boolean setSubtitleDisp( boolean on );
    
    /*
     * org.bluray.media.AngleControl
     */
    public int getCurrentAngle()
    { 
        return getAngle();
    }// end of getCurrentAngle()
    
    public int getAvailableAngles() 
    {
        return getAllAngles();
    }// end of getAvailableAngles()
    
    public void selectAngle( int number ) throws InvalidAngleException
    { 
        // A false native result becomes an InvalidAngleException; getAvailableAngles() reports the
        // native angle count.
        if( !setAngle( number )){
            throw new InvalidAngleException();
        }
    }// end of selectAngle()
    
    private native int getAngle();    
    private native int getAllAngles(); 
    private native boolean setAngle( int angle );

    /*
     * GPR/PSR reference
     */
    public native int getGPR( int num );    
    /**
     * Register reads and writes go straight to the native side, with no range check in Java.
     */
    public native int getPSR( int num );
    public native boolean setGPR( int num, int value );
    public native long getMaskedUOTable();
    
    /*
     * AudioMixerControl functions
     */
    public void setPrimaryGainMute( boolean mute )
    {
        // Each gain method below passes its mixer selector to one shared native call, so primary,
        // secondary and overall differ only in the selector value.
        setMixerMute( MIXER_PRIMARY_AUDIO, mute );
    }
    public boolean getPrimaryGainMute()
    {
        return getMixerMute( MIXER_PRIMARY_AUDIO );
    }

    public float setPrimaryGainDB( float db )
    {
        return setMixerGain( MIXER_PRIMARY_AUDIO, db );
    }
    public float getPrimaryGainDB()
    {
        return getMixerGain( MIXER_PRIMARY_AUDIO );
    }

    public float setPrimaryGainLevel( float level )
    {
        return setMixerLevel( MIXER_PRIMARY_AUDIO, level );
    }
    public float getPrimaryGainLevel()
    {
        return getMixerLevel( MIXER_PRIMARY_AUDIO );
    }

    public void setSecondaryGainMute( boolean mute )
    {
        setMixerMute( MIXER_SECONDARY_AUDIO, mute );
    }
    public boolean getSecondaryGainMute()
    {
        return getMixerMute( MIXER_SECONDARY_AUDIO );
    }

    public float setSecondaryGainDB( float db )
    {
        return setMixerGain( MIXER_SECONDARY_AUDIO, db );
    }
    public float getSecondaryGainDB()
    {
        return getMixerGain( MIXER_SECONDARY_AUDIO );
    }

    public float setSecondaryGainLevel( float level )
    {
        return setMixerLevel( MIXER_SECONDARY_AUDIO, level );
    }
    public float getSecondaryGainLevel()
    {
        return getMixerLevel( MIXER_SECONDARY_AUDIO );
    }

    public void setOverallGainMute( boolean mute )
    {
        setMixerMute( MIXER_OVERALL, mute );
    }
    public boolean getOverallGainMute()
    {
        return getMixerMute( MIXER_OVERALL );
    }

    public float setOverallGainDB( float db )
    {
        return setMixerGain( MIXER_OVERALL, db );
    }
    public float getOverallGainDB()
    {
        return getMixerGain( MIXER_OVERALL );
    }

    public float setOverallGainLevel( float level )
    {
        return setMixerLevel( MIXER_OVERALL, level );
    }
    public float getOverallGainLevel()
    {
        return getMixerLevel( MIXER_OVERALL );
    }

    private native void  setMixerMute( int type, boolean mute );
    private native boolean getMixerMute( int type );
    private native float setMixerGain( int type, float db );
    private native float getMixerGain( int type );
    private native float setMixerLevel( int type, float level );
    private native float getMixerLevel( int type );

    
    public void setSecondaryPanningLR( float lr )
    {
        // Panning is exposed only for the secondary audio mixer.
        setMixerPanLR( MIXER_SECONDARY_AUDIO, lr );
    }
    public void setSecondaryPanningFR( float fr )
    {
        setMixerPanFR( MIXER_SECONDARY_AUDIO, fr );
    }
    public void setSecondaryPanningPosition( float x, float y )
    {
        setMixerPanPosition( MIXER_SECONDARY_AUDIO, x, y );
    }
   
    public float getSecondaryPanningLR()
    {
        return getMixerPanLR( MIXER_SECONDARY_AUDIO );
    }
    public float getSecondaryPanningFR()
    {
        return getMixerPanFR( MIXER_SECONDARY_AUDIO );
    }

    private native void  setMixerPanLR( int type, float lr );
    private native float getMixerPanLR( int type );
    private native void  setMixerPanFR( int type, float fr );
    private native float getMixerPanFR( int type );
    private native void  setMixerPanPosition( int type, float x, float y );
    
    public void setMetadataProcessingOn( boolean on )
    {
        // Passes straight through to the native mixer metadata switch.
        setMixerMetadataOn( on );
    }
    public boolean isMetadataProcessingOn()
    {
        return getMixerMetadataOn();
    }
    private native void  setMixerMetadataOn( boolean on );
    private native boolean getMixerMetadataOn();
    
    
    /*
     * PiPControl functions
     */
    public native void setSecondaryVideoDisplay( boolean display );
    public native boolean getSecondaryVideoDisplay();

    public native void setSecondaryVideoFullScreen( boolean fs );
    public native boolean getSecondaryVideoFullScreen();
    
    public native boolean isSecondaryVideoAsyncStream( int id );

    public synchronized
    void selectSecondaryVideoStream( int number ) throws  StreamNotAvailableException
    {
        // The native selection runs first; the stream is remembered for play() only when it
        // succeeded and no playlist is current.
        if( !setSecondaryVideoStream( number )){
            throw new StreamNotAvailableException( "invalid secondary video: "+number );
        }
        if( !isStarted()){
            secondaryVideoStream = number;
        }
    }// end of selectSecondaryVideoStream()
    
    public int getCurrentSecondaryVideoStream()
    { 
        return( getSecondaryVideoStream());
    }// end of getCurrentSecondaryVideoStream()
    
    public void setPipPlayableByScale( boolean set ){
        pipPlayableByScale = set;
    }
    public void setPipPlayableByKeep( boolean set ){
        pipPlayableByKeep = set;
    }
    
    public boolean isPipPlayListPlaying()
    {
        // With no current playlist, returns false without a native call or a cache update.
        if( currentPlayListId == -1 ){
            return false;
        }
        // This unsynchronised cache returns the stored answer while the same playlist stays
        // current and queries natively after any change.
        if( currentPlayListId == cachedPlayListId ){
            return isCachedPipPlayList;
        }
        boolean isPip = isPipPlayList( currentPlayListId );
        cachedPlayListId = currentPlayListId;
        return( isCachedPipPlayList = isPip );
    }
    private boolean isPipPlayable(){
        // Both flags default to true, so PiP playlists are refused only after one of the setters
        // clears a flag.
        return( pipPlayableByScale && pipPlayableByKeep );
    }
    
    private native boolean isPipPlayList( int playListId );
    private native boolean setSecondaryVideoStream( int id );
    private native int     getSecondaryVideoStream();
    
    /*
     * for Stereo3D.
     */
    public native int     getAlignedSubtitle();
    public native boolean setAlignedSubtitle( int id );
    
    public native int     getGraphicsOffsetSequenceId();
    public native boolean setGraphicsOffsetSequenceId( int id );
    
    public native void setAutoplayPlayList( int playListId, int playItemId );
    
    /*
     *	import native functions
     */
    private native void init();

    /*
     *	register controls
     */
    public static synchronized 
    void registerControls( AbstractPlayer player )
    {
        // A null player keeps the previously registered player and controls.
        if( player==null ){ return; }

        playerControl = player;
        
        // Controls are looked up by interface name; PiP controls are fetched only with secondary
        // stream support, and stereo controls only with stereo BD-J support, otherwise those
        // fields keep their earlier values.
        angleControl = (AngleControl)
        	playerControl.getControl("org.bluray.media.AngleControl");
        playbackControl = (PlaybackControl)
        	playerControl.getControl("org.bluray.media.PlaybackControl");

        mediaTimeEventControl = (MediaTimeEventControl)
            playerControl.getControl("org.davic.media.MediaTimeEventControl" );  
            
        subtitleControl = (SubtitlingControl)
            playerControl.getControl("org.bluray.media.SubtitlingControl" );
        uoMaskControl = (UOMaskTableControl)
            playerControl.getControl("org.bluray.media.UOMaskTableControl" );

        if( SysProfile.supportsSecondaryStream()) {
            pipControl = (PiPControl)
                playerControl.getControl("org.bluray.media.PiPControl" );
        }

        if( SysProfile.supportsStereoBDJ()){
            alignedSubtitleControl = (AlignedSubtitleControl)
                playerControl.getControl("org.midebex.s3d.media.AlignedSubtitleControl" );
            graphicsOffsetControl = (GraphicsOffsetSequenceControl)
                playerControl.getControl("org.midebex.s3d.media.GraphicsOffsetSequenceControl" );
        }
    }// end of registerControls()

    public static synchronized void unregisterControls()	
    {
        // Every control field is cleared, so the post* callbacks below find null and post nothing
        // until the next registerControls().
        playerControl = null;
        angleControl = null;
        playbackControl = null;
        mediaTimeEventControl = null;
        subtitleControl = null;
        uoMaskControl = null;
        pipControl = null;
        alignedSubtitleControl = null;
        graphicsOffsetControl = null;
    }
    
    /*
     * Player status(rate, media time, other...) change control functions using callback
     */
    private static synchronized void postStartEvent(){
        // The post* methods are static synchronized, so they share the class lock with
        // registerControls() and unregisterControls() and never see a half-registered set of
        // controls.
        if( playerControl != null ){ playerControl.started(); }
    }// end of postStartEvent()
    
    private static synchronized void postStopEvent()
    {
        // The ids are cleared before the player is told, so isStarted() already reports false when
        // the player handles the stop.
        getInstance().resetPlayIds();
        if( playerControl != null ){ playerControl.stopped(); }
    }// end of postStopEvent()

    private static synchronized void stopAtTimeEvent(){
        // The registered player is cast to StopAtTimeControl; a player of another type makes this
        // throw ClassCastException.
        if( playerControl != null ){ ((StopAtTimeControl)playerControl).stopAtTimeEvent(); }
    }// end of stopAtTimeEvent()

    private static synchronized void postRateChangeEvent( float rate ){
        if( playerControl != null ){ playerControl.rateChanged( rate ); }
    }// end of postRateChangeEvent()
    
    private static synchronized void postEndOfMediaEvent()
    {
        // As with stop, the ids are cleared before the player hears end of media.
        getInstance().resetPlayIds();
        if( playerControl != null ){ playerControl.endOfMedia(); }
    }// end of postEndOfMediaEvent()
    
    /**
     * duration is in 45 kHz ticks and is passed on in nanoseconds.
     */
    private static synchronized void postDurationEvent( long duration )
    { 
        // 90,000 ticks reaches the player as 2,000,000,000 ns.
        if( playerControl != null ) {
            playerControl.updateDuration( duration*1000000L/45L );
        }
    }// end of postDurationEvent()
    
    private static synchronized void postPlayItemEvent( int playItemId ){
        // The play item event goes to PlaybackControl listeners, and a service component update is
        // then posted whether or not a control is registered.
        if( playbackControl != null ){ 
            PlaybackControl.postEvent( new PlaybackPlayItemEvent( playbackControl, playItemId ));
        }
        ServiceComponentManager mgr = ServiceComponentManager.getInstance();
        mgr.postUpdateEvent( false );
    }// end of postPlayItemEvent()

    private static synchronized void postPlayMarkEvent( int markId )
    {
        // The mark is also passed to the DSM-CC stream event manager together with the current
        // playlist id.
        if( playbackControl != null ){ 
            PlaybackControl.postEvent( new PlaybackMarkEvent( playbackControl, markId ));
        }
        DSMCCStreamEventManager mgr = DSMCCStreamEventManager.getInstance();
        mgr.postEvent( currentPlayListId, markId );
    }// end of postPlayMarkEvent()
    
    private static synchronized void postMediaTimeEvent( long position, long mediaTime )
    {
    	if( mediaTimeEventControl !=  null ){
            // Both the position and the media time arrive in ticks, and both are converted to
            // nanoseconds.
            mediaTimeEventControl.postEvent( position*1000000L/45L, mediaTime*1000000L/45L );
    	}
    }// end of postMediaTimeEvent()
    
    private static synchronized void postSubtitleSelectedEvent()
    {
        if( subtitleControl != null ){ 
            SubtitlingControl.postEvent( new SubtitleSelectedEvent( subtitleControl ));
        }
    }// end of postSubtitleSelectedEvent()

    private static synchronized void postSubtitleNotSelectedEvent()
    {
        if( subtitleControl != null ){ 
            SubtitlingControl.postEvent( new SubtitleNotSelectedEvent( subtitleControl ));
        }
    }// end of postSubtitleNotSelectedEvent()
    
    private static synchronized void postSubtitleAvailableEvent()
    { 
        if( subtitleControl != null ){ 
            SubtitlingControl.postEvent( new SubtitleAvailableEvent( subtitleControl ));
        }
    }// end of postSubtitleAvailableEvent()

    private static synchronized void postSubtitleNotAvailableEvent()
    {
        if( subtitleControl != null ){ 
            SubtitlingControl.postEvent( new SubtitleNotAvailableEvent( subtitleControl ));
        }
    }// end of postSubtitleNotAvailableEvent()

    private static synchronized void postAngleChangeEvent( int angle )
    {
        if( angleControl != null ){ 
            AngleControl.postEvent( new AngleChangeEvent( angleControl, angle ));
        }
    }// end of postAngleChangeEvent()
    
    private static synchronized void postUOMaskTableChangeEvent()
    {
        if( uoMaskControl != null ){ 
            UOMaskTableControl.postEvent( new UOMaskTableChangedEvent( uoMaskControl ));
        }
    }// end of postUOMaskTableChangeEvent()

    private static synchronized void postUOMaskedEvent( int position )
    {
        if( uoMaskControl != null ){ 
            UOMaskTableControl.postEvent( new UOMaskedEvent( uoMaskControl, position ));
        }
    }// end of postUOMaskedEvent()
    
    private static synchronized void postBdplusStatusEvent( int status )
    {
        // getInstance() is called before the static post, with its result ignored.
        StatusImpl.getInstance();
        StatusImpl.postStatusChange( status );
    }// end of postBdplusStatusEvent()
    
    private static synchronized void postPiPStatusEvent( boolean end )
    { 
        // The PiP status flag is forwarded unchanged to PiPControl listeners.
        if( pipControl != null){ 
            PiPControl.postEvent( new PiPStatusEvent( end, pipControl ));
        }
    }// end of postPiPStatusEvent()

    private static synchronized
    void postMediaTimePositionEvent( long pos )
    {
        if( playerControl != null ){ 
            // Converts the tick position to nanoseconds before the player sees it.
            playerControl.positionChanged( pos*1000000L/45L );
        }
    }// end of postMediaTimePositionEvent()

    private static 
    void postMediaSelectEvent( int playItemId, int secVideo, int priAudio, int secAudio, int pg )
    {
        // Nothing is posted without the event extension; play() uses the reverse condition for its
        // update event.
        if( !SysProfile.supportsEventExtension()){
            return;
        } 
        // The tag comes from the first argument that is not -1, in the order secondary video,
        // primary audio, secondary audio, subtitle; when all are -1 the tag stays null.
        String tag = null;
        if( secVideo != -1 ){
            tag = "V2:"+secVideo;
        }
        else if( priAudio != -1 ){
            tag = "A1:"+priAudio;
        }
        else if( secAudio != -1 ){
            tag = "A2:"+secAudio;
        }
        else if( pg != -1 ){
            tag = "P:"+pg;
        }			
        try {
        	if( playbackControlEngineClass == null ){
        		playbackControlEngineClass = classForName("com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine");
        	}
        	synchronized( playbackControlEngineClass ){
    	        // Posts only while a player is registered and a playlist is current; the locator
    	        // has a null disc id and title -1, so it names only the playlist, play item and
    	        // tag.
    	        if( playerControl != null && currentPlayListId != -1 ){
    	            Locator[] locators = new Locator[1];
                    locators[0] = new BDLocator( 
                        null, -1, currentPlayListId, playItemId, -1, new String[]{ tag } );
                    MediaSelectControl.postEvent( new MediaSelectSucceededEvent( playerControl, locators ));
        	    }
            }
        }
        catch( InvalidLocatorException e ){
        	e.printStackTrace();
        }            
    }// postMediaSelectEvent()

    private static void postTitleChangeEvent( int titleNumber, int playListId )
    {   
        // Locks the singleton, the same lock that play(), stop() and isStarted() use. A playListId
        // of -1 keeps the current playlist: title 3 with playlist -1 updates the title but keeps
        // the running playlist id.
        synchronized( PlaybackControlEngine.getInstance()){
            currentDiscId = Database.getDatabase().getDiscId();
            currentTitleNumber = titleNumber;
            if( playListId != -1 ){
                currentPlayListId = playListId;
            }
            Player.serviceSelected( titleNumber, playListId );
        }
    }// end of postTitleChangeEvent()

    private static void postPlaySuspendEvent()
    {
        if( !SysProfile.supportsEventExtension()){ 
            return;
        } 
        
        if( playbackControlEngineClass == null ){
    	    playbackControlEngineClass = classForName("com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine");
    	}
    	synchronized( playbackControlEngineClass ){
            ResourceManager rm = ResourceManager.getInstance();
            // The suspend event goes to the player that holds the AV decoder resource in
            // ResourceManager, which is not necessarily the registered playerControl.
            AbstractPlayer player = (AbstractPlayer)rm.getClient( Resource.AV_DECODER );

            if( player != null ){ 
                // The flag is set only when such a player exists; stop() reads it when a native
                // stop fails.
                suspendPlaying = true;
                player.postExternalEvent( new ResourceWithdrawnEvent( player ));
            }
        }
    }// end of postPlaySuspendEvent()

    private static void postPlayResumeEvent()
    {
        // Cleared before the extension check, so the flag resets even when no resume event is
        // posted.
        suspendPlaying = false;

        if( !SysProfile.supportsEventExtension()){ 
            return;
        } 
        
        if( playbackControlEngineClass == null ){
    	    playbackControlEngineClass = classForName("com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine");
    	}
    	synchronized( playbackControlEngineClass ){
            ResourceManager rm = ResourceManager.getInstance();
            AbstractPlayer player = (AbstractPlayer)rm.getClient( Resource.AV_DECODER );

            if( player != null ){ 
                player.postExternalEvent( new ResourceReturnedEvent( player ));
            }
        }
    }// end of postPlayResumeEvent()
    
    private static void postDataStarvedEvent()
    {
    	// The ids are cleared before the lock is taken, and the player is then told it is starved.
    	getInstance().resetPlayIds();
    	
    	if( playbackControlEngineClass == null ){
    	    playbackControlEngineClass = classForName("com.draratro.bdjstack.javax.media.controls.PlaybackControlEngine");
    	}
    	synchronized( playbackControlEngineClass ){
    	    if( playerControl != null ){ playerControl.starved(); }
        }
    }// end of postDataStarvedEvent()

    private static void postAlignedSubtitleChangeEvent( int id )
    { 
        // The field is read once into a local, so an unregisterControls() between the null check
        // and the post cannot pass null.
        AlignedSubtitleControl control = alignedSubtitleControl;
        if( control != null ){ 
            AlignedSubtitleControl.postEvent( 
                new AlignedSubtitleChangeEvent( control, id ));
        }
    }// end of postAlignedSubtitleChangeEvent()

    private static void postGraphicsOffsetSequenceChangeEvent( int id )
    { 
        GraphicsOffsetSequenceControl control = graphicsOffsetControl;
        if( control != null ){ 
            GraphicsOffsetSequenceControl.postEvent(
                new GraphicsOffsetSequenceChangeEvent( control, id ));
        }
    }// end of postGraphicsOffsetSequenceChangeEvent()
    
    private static boolean isServicePlayer()
    {
    	// Read once into a local. Any player that is not the BD content Player type, null
    	// included, gives true; a BD content Player gives true unless it is in the Started state.
    	AbstractPlayer player = playerControl;
        if( !( player instanceof com.draratro.bdjstack.javax.media.content.bd.Player )){ 
            return true;
        }
        // 600: Started
        return( player.getState() != Controller.Started );
    }// end of isServicePlayer()

    static Class classForName( String name )
    {
        try {
            // A missing class is rethrown as NoClassDefFoundError, so callers do not handle a
            // checked exception.
            return Class.forName( name );
        }
        catch( ClassNotFoundException e ){
        	throw new NoClassDefFoundError( e.getMessage());
        }
    }    
}// end of PlaybackControlEngine Class
