/*
 * Gets and sets the stereoscopic subtitle alignment through the PlaybackControlEngine and sends
 * alignment-change events to registered listeners. Each control creates its own ListenerManager
 * when the first listener is added and drops it when the last one leaves. The static list
 * listenerManagers holds every live manager, so the static postEvent reaches the listeners of all
 * instances. Changes to that list take the instance lock and then the lock on this class's Class
 * object, which is also the lock held by the static synchronized postEvent.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.awt.Component;
import java.util.ArrayList;

import org.midebex.s3d.media.AlignedSubtitleChangeEvent;
import org.midebex.s3d.media.AlignedSubtitleChangeListener;

public class AlignedSubtitleControl implements org.midebex.s3d.media.AlignedSubtitleControl, AbstractControl {

    /**
     * Shared by all instances; it is changed only while holding the Class lock, so postEvent does
     * not see it half updated.
     */
    private static ArrayList listenerManagers = new ArrayList();
    private ListenerManager listenerManager;

    private AbstractPlayer player;

    public AlignedSubtitleControl(AbstractPlayer player) {
        this.player = player;
    }
    
    /* (non-Javadoc)
     * @see org.midebex.s3d.media.AlignedSubtitleControl#getAlignedSubtitle()
     */
    public int getAlignedSubtitle() {
    	return PlaybackControlEngine.getInstance().getAlignedSubtitle();
    }

    /* (non-Javadoc)
     * @see org.midebex.s3d.media.AlignedSubtitleControl#setAlignedSubtitle(int)
     */
    public void setAlignedSubtitle(int alignment) throws IllegalArgumentException {
        // only the alignment values 0, 2 and 3 are accepted
        if (alignment == 0) {
        	;
        } else if (alignment == 2) {
        	;
        } else if (alignment == 3) {
        	;
        } else {
        	throw new IllegalArgumentException("invalid value of alignment");
        }

    	// check the player whether its media is the current subtitle
        Object owner = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
        if (owner != null) {
        	// When another client owns the AV decoder, the call returns without effect and without
        	// an exception.
        	if (owner != player) return;
        }

        // set the alignment setting of stereoscopic subtitle
        if (PlaybackControlEngine.getInstance().setAlignedSubtitle(alignment) == false) {
        	// A refusal by the engine is reported as an IllegalArgumentException, like an invalid
        	// value.
        	throw new IllegalArgumentException("fail to set alignment");
        }
    }

    /* (non-Javadoc)
     * @see com.draratro.mhpstack.javax.media.AbstractControl#getControlComponent()
     */
    public Component getControlComponent() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.draratro.mhpstack.javax.media.AbstractControl#reset()
     */
    public void reset() {
        // Replaces the manager with a new empty one, which drops every listener but keeps this
        // control registered; a control with no listeners is left alone.
        synchronized (this) {
            if (listenerManager != null) {
    			// The Class object is looked up once and cached in a static field; its monitor
    			// guards the shared list.
    			if (alignedSubtitleControlClass == null) {
    				alignedSubtitleControlClass = classForName("com.draratro.bdjstack.javax.media.controls.AlignedSubtitleControl");
    			}
            	synchronized (alignedSubtitleControlClass) {
            		listenerManager.dispose();
            		listenerManagers.remove(listenerManager);
            		listenerManager = new ListenerManager(false, 18);
                	listenerManagers.add(listenerManager);
            	}
            }
        }
    }

    /* (non-Javadoc)
     * @see com.draratro.mhpstack.javax.media.AbstractControl#dispose()
     */
    public void dispose() {
        // Disposes and unregisters the manager so postEvent no longer reaches this control, then
        // drops the player reference.
        synchronized (this) {
            if (listenerManager != null) {
    			if (alignedSubtitleControlClass == null) {
    				alignedSubtitleControlClass = classForName("com.draratro.bdjstack.javax.media.controls.AlignedSubtitleControl");
    			}
            	synchronized (alignedSubtitleControlClass) {
            		listenerManager.dispose();
                	listenerManagers.remove(listenerManager);
                	listenerManager = null;
            	}
            }
        }
        player = null;
    }
    
    /* (non-Javadoc)
     * @see org.midebex.s3d.media.AlignedSubtitleControl#addAlignedSubtitleChangeListener(org.midebex.s3d.media.AlignedSubtitleChangeListener)
     */
    public void addAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener) {
        synchronized (this) {
            // The manager is created and registered on the first add, so controls with no
            // listeners cost postEvent nothing.
            if (listenerManager == null) {
    			if (alignedSubtitleControlClass == null) {
    				alignedSubtitleControlClass = classForName("com.draratro.bdjstack.javax.media.controls.AlignedSubtitleControl");
    			}
    			synchronized (alignedSubtitleControlClass) {
                	listenerManager = new ListenerManager(false, 18);
                	listenerManagers.add(listenerManager);
    			}
            }
            listenerManager.addListener(listener);
        }
    }

    /* (non-Javadoc)
     * @see org.midebex.s3d.media.AlignedSubtitleControl#removeAlignedSubtitleChangeListener(org.midebex.s3d.media.AlignedSubtitleChangeListener)
     */
    public void removeAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener) {
        synchronized (this) {
            if (listenerManager != null) {
                listenerManager.removeListener(listener);

                // Removing the last listener disposes and unregisters the manager, and the next
                // add creates a new one.
                if (listenerManager.size() == 0) {
        			if (alignedSubtitleControlClass == null) {
        				alignedSubtitleControlClass = classForName("com.draratro.bdjstack.javax.media.controls.AlignedSubtitleControl");
        			}
                	synchronized (alignedSubtitleControlClass) {
                		listenerManager.dispose();
                    	listenerManagers.remove(listenerManager);
                    	listenerManager = null;
                	}
                }
            }
        }
    }    

    /**
     * Each registered manager gets its own action wrapping the same event, passed to the manager's
     * call method.
     */
    static synchronized void postEvent(AlignedSubtitleChangeEvent event) {
        for (int n=0; n<listenerManagers.size(); n++) {
            ListenerManager manager = (ListenerManager)listenerManagers.get(n);

            Action action = new AlignedSubtitleChangeAction(event);

            manager.call(action);
        }
    }

	static Class alignedSubtitleControlClass;

	/**
	 * A missing class is turned into NoClassDefFoundError, so callers do not have to handle a
	 * checked exception.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /**
     * Passes one event to each listener that its ListenerManager hands to doIt.
     */
    private static class AlignedSubtitleChangeAction implements Action {
        private final AlignedSubtitleChangeEvent event;

        AlignedSubtitleChangeAction(AlignedSubtitleChangeEvent event) {
            this.event = event;
        }

        public void doIt(Object listener) {
            ((AlignedSubtitleChangeListener)listener).alignedSubtitleChange(this.event);
        }
    }
}
