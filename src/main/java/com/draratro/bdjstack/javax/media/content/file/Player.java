/*
 * Plays a sound clip on a hardware channel reserved from the shared SoundManager. Realize and
 * setSource parse the source locator into a disc sound id, a jar id plus path, or an http URL.
 * Prefetch turns that source into a SoundIndex, reserves a mono or stereo channel and loads the
 * data. Sync start plays, resumes or seeks on that channel, and stop either pauses it or stops it.
 * Deallocate and close unload the channel and give back the reservation. The fields channel,
 * mediaTime and paused carry state from one of these steps to the next.
 */
package com.draratro.bdjstack.javax.media.content.file;

import com.draratro.bdjstack.javax.media.controls.GainControl;
import com.draratro.bdjstack.javax.media.controls.MediaTimePositionControl;
import com.draratro.bdjstack.javax.media.controls.PanningControl;
import com.draratro.bdjstack.javax.media.controls.SoundManager;
import com.draratro.bdjstack.sound.SoundIndex;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.resources.NotOwnerException;
import com.draratro.gemstack.resources.Resource;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

import javax.media.Controller;
import javax.media.Duration;
import javax.media.IncompatibleSourceException;
import javax.media.MediaLocator;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.bluray.net.BDLocator;
import org.davic.media.ResourceWithdrawnEvent;
import org.davic.net.InvalidLocatorException;

public class Player extends AbstractPlayer {

    private String path = null;
    private URL http = null;
    /**
     * Set to -1 when the source is not a jar file item; prefetch reads path only when neither
     * soundId nor http is set.
     */
    private int jarId = -1;
	private int soundId = -1;
    /**
     * Holds the channel that has sound data loaded, or -1 when none is loaded; every playback call
     * checks it first.
     */
    private int channel = -1;
    private SoundIndex soundIndex = null;
    /**
     * Holds a pending seek from doPlayerSetMediaTime; the next sync start uses it once and then
     * clears it.
     */
    private Time mediaTime = null;
    /**
     * True after doPlayerStop paused the channel instead of stopping it, so the next sync start
     * continues rather than restarting.
     */
    private boolean paused = false;

    public Player() {
        super();
        // GainControl is not added here; doPlayerRealize installs it later, and setControlChannel
        // expects all three controls to be present.
        addControl(new MediaTimePositionControl(this));
        addControl(new PanningControl());
    }

    public String toString() {
        return "file.Player@" + Integer.toHexString(this.hashCode());
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerRealize()
     */
    public boolean doPlayerRealize() {
    	// The gain control is created before the source is parsed, so setControlChannel can find
    	// it even when parsing fails.
    	setGainControl(new GainControl());
        return parseSource();
    }

    /**
     * Points the gain and panning controls at a loaded channel, or at -1 to detach them; the casts
     * rely on realize having installed both controls.
     */
    private void setControlChannel(int channelNumber) {
        GainControl gainControl = (GainControl) getControl("com.draratro.bdjstack.javax.media.controls.GainControl");
        PanningControl panningControl = (PanningControl) getControl("org.bluray.media.PanningControl");
        gainControl.setChannel(channelNumber);
        panningControl.setChannel(channelNumber);
    }


    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerPrefetch()
     */
    public boolean doPlayerPrefetch() {
        SoundIndex index = null;
        boolean ret = false;
        SoundManager smgr = (SoundManager)SoundManager.getInstance();
        // Sources are checked in this order: sound id, then http, then jar path. An IOException
        // leaves index null, and prefetch then fails before any channel is reserved.
        if (soundId != -1) {
        	index = smgr.getIndex(soundId);
        } else if (http != null) {
            try {
                index = smgr.getIndex(new DataInputStream(http.openStream()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                index = smgr.getIndex(jarId, path);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (index == null) return false;

        // The reserve, load and release steps run under the manager's lock, so other players
        // cannot take the channel halfway through.
        synchronized (smgr) {
            // channel configuration 3 is stereo
            int ch = smgr.reserve(this, (index.getChannelConfiguration() == 3));
            if (ch == -1) {
                // A failed reservation reports the event and leaves ret false, so prefetch fails
                // without loading anything.
                postEvent(new ResourceUnavailableEvent(this, "Could not allocate hardware resource"));
            } else {
            	if (soundId != -1) {
            		// load uses the same source branch as the index lookup above; a failed load
            		// sets channel to -1.
            		channel = smgr.load(ch, soundId, index) ? ch : -1;	
            	} else if (http != null) {
                    channel = smgr.load(ch, http, index) ? ch : -1;
                } else {
                    channel = smgr.load(ch, jarId, path, index) ? ch : -1;
                }
                if (channel != -1) {
                    ret = true;
                    soundIndex = index;
                } else {
                    // Gives back the reserved channel after a failed load, so no reservation is
                    // left without data.
                    smgr.release(this);
                }
            }
        }
        return ret;
    }

    /**
     * @param startTime The time base time at which the Controller 
     * 				    should start presentation of the media
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerSyncStart(javax.media.Time)
     */
    public boolean doPlayerSyncStart(Time startTime) {
        boolean ret = false;
        blockUntilStart(startTime);

        if (channel != -1) {
            setControlChannel(channel);
            // Only rate 1 plays sound; rate 0 counts as started without touching the channel, and
            // any other rate fails.
            if (getRate() == 1.0f) {
            	if (mediaTime != null) {
            		if (mediaTime.getNanoseconds() >= 0) {
            			// A paused channel is stopped first, so the seek starts playback fresh
            			// from mediaTime; a negative time fails, and the seek is cleared either
            			// way.
            			if (paused) {
                            SoundManager.getInstance().stop(channel);
                            paused = false;
            			}
            			ret = ((SoundManager)SoundManager.getInstance()).start(channel, mediaTime);
            		} else {
            			ret = false;
            		}
            		mediaTime = null;
            	} else {
            		if (paused) {
            			// With the channel paused and no seek pending, pause is called on the
            			// channel again and its result becomes the start result.
            			ret = ((SoundManager)SoundManager.getInstance()).pause(channel);
            			paused = false;
            		} else {
						ret = SoundManager.getInstance().start(channel);
            		}
            	}
            } else if (getRate() == 0.0f) {
            	ret = true;
            } else {
            	ret = false;
            }
        }
        return ret;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerDeallocate()
     */
    public boolean doPlayerDeallocate() {
        try {
            // Unloads the data, detaches the controls and then releases the reservation; a
            // NotOwnerException from release is ignored.
            if (channel != -1) {
                SoundManager.getInstance().unload(channel);
                setControlChannel(-1);
                channel = -1;
                soundIndex = null;
            }
            SoundManager.getInstance().release(this);
        } catch (NotOwnerException ex1) {
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Clears the seek and pause state so a later prefetch and start begin from a clean state.
        mediaTime = null;
        paused = false;
        return true;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerStop(boolean, boolean)
     */
    public boolean doPlayerStop(boolean abort, boolean stopTimeChange) {
        boolean ret = false;
        if (channel != -1) {
        	// With stopTimeChange set, the channel is stopped outright; otherwise it is paused so
        	// a later start can continue.
        	if (stopTimeChange) {
        		ret = SoundManager.getInstance().stop(channel);
        		paused = false;
        	} else {
        		// Rate 0 or an existing pause already counts as stopped, so pause is not called
        		// twice.
        		if ((getRate() == 0.0f) || paused) {
        			ret = true;
        		} else {
        			ret = ((SoundManager)SoundManager.getInstance()).pause(channel);
        			// paused is set only when the pause succeeded, so a failed pause leaves the
        			// next start on the plain start path.
        			paused = ret ? true : false;
        		}
        	}
        }
        return ret;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerClose()
     */
    public void doPlayerClose() {
        // Does the same teardown as doPlayerDeallocate but leaves mediaTime and paused as they
        // are.
        try {
            if (channel != -1) {
                SoundManager.getInstance().unload(channel);
                setControlChannel(-1);
                channel = -1;
                soundIndex = null;
            }
            SoundManager.getInstance().release(this);
        } catch (NotOwnerException ex1) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerSetMediaTime(javax.media.Time)
     */
    public void doPlayerSetMediaTime(Time mediaTime) {
    	// A seek requested before the player is realized is dropped.
    	if (getState() >= Controller.Realized) {
    		this.mediaTime = mediaTime;
    	}
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerSetRate(float)
     */
    public float doPlayerSetRate(float rate) {
        float ret = rate;
    	// Only rates 0 and 1 are supported; any other rate, for example 0.5 or 2.0, is reported as
    	// 1.0.
    	if ((rate == 0.0f) || (rate == 1.0f)) {
    		ret = rate;
    	} else {
    		ret = 1.0f;
    	}
    	return ret;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#doPlayerCheckRate(float)
     */
    public float doPlayerCheckRate(float rate) {
    	float ret = rate;
    	// Uses the same rule as doPlayerSetRate, so the checked rate matches the rate that would
    	// be set.
    	if ((rate == 0.0f) || (rate == 1.0f)) {
    		ret = rate;
    	} else {
    		ret = 1.0f;
    	}
    	return ret;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#getPlayerStartLatency()
     */
    public Time getPlayerStartLatency() {
        Time ret = null;
        int state = getState();
        // Once prefetched, the sound data is already loaded on a channel, so the latency is
        // reported as zero.
        if (state >= Controller.Prefetched) {
            ret = new Time(0L);
        } else {
            ret = LATENCY_UNKNOWN;
        }
        return ret;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#getPlayerDuration()
     */
    public Time getPlayerDuration() {
        Time ret = null;
        // duration is only known for 48 kHz, 16 bit sound data
        if ((soundIndex != null) && (soundIndex.getSamplingFrequency() == 1) 
        		&& (soundIndex.getBitsPerSample() == 1)) {
            // datalen is in bytes. With channel configuration 1, 192000 bytes gives 192000/2/48000
            // = 2 s; with configuration 3, the extra division by 2 gives 1 s.
            int datalen = soundIndex.getSoundDataLength();
            if (soundIndex.getChannelConfiguration() == 1) {
                ret = new Time((float)datalen / 2f / 48000f);
            } else if (soundIndex.getChannelConfiguration() == 3) {
                ret = new Time((float)datalen / 2f / 2f / 48000f);
            } else {
                ret = DURATION_UNKNOWN;
            }
        } else {
            ret = DURATION_UNKNOWN;
        }
        return ret;
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#setSource(javax.media.protocol.DataSource)
     */
    public void setSource(DataSource source) throws IncompatibleSourceException {
        super.setSource(source);
        // Parses the new source straight away, so a locator that parseSource rejects is refused
        // here instead of failing at realize.
        if (!parseSource()) {
            throw new IncompatibleSourceException();
        }
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#resourceWithdrawn(com.draratro.gemstack.resources.Resource, com.draratro.gemstack.core.CoreAppContext)
     */
    protected synchronized void resourceWithdrawn(Resource resource, CoreAppContext context) {
    	// Posts the withdrawal event, stops a started player, then deallocates anything above
    	// Realized, which takes the player back to Realized.
    	postEvent(new ResourceWithdrawnEvent(this));

    	if (Started == getState()) {
    		stop();
    	} 
    	if (getState() > Realized) {
    		deallocate();
    	}
    }

    /**
     * @see com.draratro.mhpstack.javax.media.AbstractPlayer#resourceAvailable(com.draratro.gemstack.resources.Resource, com.draratro.gemstack.core.CoreAppContext)
     */
    protected synchronized void resourceAvailable(Resource resource, CoreAppContext context) {
    	;
    }

	/**
	 * Fills path, jarId, soundId or http from the locator and returns whether the result can be
	 * played. An InvalidLocatorException or any other error makes it return false.
	 */
	private boolean parseSource() {
    	boolean ret = false;
    	
        try {
			MediaLocator mlocator = getSource().getLocator();

			String protocol = mlocator.getProtocol();
			if (protocol.equals("bd")) {
				// For a bd locator, a sound item selects a disc sound id and a jar file item
				// selects a jar id plus path; any other bd item leaves the fields unchanged.
				BDLocator bdLocator = new BDLocator(mlocator.toString());
				if (bdLocator.isSoundItem()) {
					path = null;
					soundId = bdLocator.getSoundId();
					jarId = -1;
				} else if (bdLocator.isJarFileItem()) {
					path = bdLocator.getPathSegments();
	            	soundId = -1;
	                jarId = bdLocator.getJarFileId();
				}
			} else if (protocol.equals("file") || protocol.equals("jar")) {
        		path = mlocator.getRemainder();
            	soundId = -1;
            	jarId = -1;
			} else if ((protocol.equals("http")) || (protocol.equals("https"))) {
                // An http or https locator is accepted at once, without the path checks below.
                http = mlocator.getURL();
                return true;
			}
            if (path != null) {
            	// A remainder such as "//dir/clip" becomes "dir/clip"; a path ending in ".txt" is
            	// rejected.
            	if (path.startsWith("//")) {
            		path = path.substring(2);
            	}
            	if ((path != null) && !path.endsWith(".txt")) {
            		ret = true;
            	}
            } else if (soundId != -1) {
            	ret = true;
            }
		} catch (InvalidLocatorException ex1) {
			ret = false;
		} catch (Throwable e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
    }
}
