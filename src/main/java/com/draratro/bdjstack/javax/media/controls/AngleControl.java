/*
 * Lets a player query and select the Blu-ray playback angle, and passes angle-change events on to
 * registered listeners. Queries and selection go to the PlaybackControlEngine singleton. Selection
 * returns silently, with no error, when another client holds the AV decoder resource. Each
 * instance creates its own ListenerManager when its first listener is added and puts it in a
 * static list. The static postEvent walks that list, so one event reaches the listeners of every
 * live instance. The list is changed only while holding the instance lock and then the
 * class-object lock that postEvent also holds.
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

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.InvalidAngleException;

public class AngleControl implements org.bluray.media.AngleControl, AbstractControl {
    private AbstractPlayer player;
    private ListenerManager lm;

    /**
     * Wraps one event so that a ListenerManager can deliver it; doIt casts each registered object
     * to AngleChangeListener and calls it.
     */
    private static class AngleChangeAction implements Action {
	private final AngleChangeEvent event;
	AngleChangeAction (AngleChangeEvent evt) {
	    event = evt; 
	}
	public void doIt (Object o) {
	    AngleChangeListener listener = (AngleChangeListener) o;
	    listener.angleChange(event);
	}
    }

    /**
     * Holds the ListenerManager of every instance that currently has listeners. It is read by
     * postEvent and changed only under the class-object lock.
     */
    private static ArrayList lmlist = new ArrayList(); 
    static {
	new AngleChangeAction(null);
    }

    public AngleControl(AbstractPlayer player) {
	this.player = player;
    }

    public int getAvailableAngles() {
	return PlaybackControlEngine.getInstance().getAvailableAngles();
    }

    public int getCurrentAngle() {
	return PlaybackControlEngine.getInstance().getCurrentAngle();
    }

    public void selectAngle(int angleNumber) throws InvalidAngleException {
	// check whether angle selectable by priority
	ResourceManager rmgr = ResourceManager.getInstance();
	Object owner = rmgr.getClient(Resource.AV_DECODER);
	// A null owner means nobody holds the decoder, so selection goes ahead. If a different client
	// owns it, the call returns without selecting anything and without throwing.
	if (owner != null && owner != player) {
	    return;
	}
	
	PlaybackControlEngine.getInstance().selectAngle(angleNumber);
    }


    public void selectDefaultAngle() {
	// check whether angle selectable by priority
	ResourceManager rmgr = ResourceManager.getInstance();
	Object owner = rmgr.getClient(Resource.AV_DECODER);
	if (owner != null && owner != player) {
	    return;
	}
	
	try {
	    // Angle 1 is used as the default here. An InvalidAngleException is only printed, so
	    // callers never see it.
	    PlaybackControlEngine.getInstance().selectAngle(1);
	} catch (InvalidAngleException ex) {
	    ex.printStackTrace();
	}
    }


    /**
     * Caches this class's Class object for use as a lock. The lock expressions below fill it on
     * first use through classForName.
     */
    static Class angleControlClass;
    public void addAngleChangeListener(AngleChangeListener listener) {
	synchronized (this) {
	    if (lm == null) {
		// The instance lock is taken first and the class lock second, in the same order as in the
		// other listener methods.
		synchronized (angleControlClass == null ?
			      angleControlClass = classForName
			      ("com.draratro.bdjstack.javax.media.controls.AngleControl") :
			      angleControlClass) {
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	    lm.addListener(listener);
	}
    }
	
    public void removeAngleChangeListener(AngleChangeListener listener) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(listener);
		// Once the last listener is gone, the manager is disposed and taken out of lmlist so
		// postEvent stops visiting it. The next add builds a new one.
		if (lm.size() == 0) {
		    synchronized (angleControlClass == null ?
				  angleControlClass = classForName
				  ("com.draratro.bdjstack.javax.media.controls.AngleControl") :
				  angleControlClass) {
			lm.dispose();
			lmlist.remove(lm);
			lm = null;
		    }
		}
	    }
	}
    }
    
    public Component getControlComponent() {
	return null;
    }
    
    /**
     * Drops all listeners by swapping in a fresh, empty manager, but only if one already exists,
     * so the instance stays registered in lmlist.
     */
    public void reset() {
	synchronized (this) {
	    if (lm != null) {
		synchronized (angleControlClass == null ?
			      angleControlClass = classForName
			      ("com.draratro.bdjstack.javax.media.controls.AngleControl") :
			      angleControlClass) {
		    lm.dispose();
		    lmlist.remove(lm);
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	}
    }
    
    public void dispose() {
	synchronized (this) {
	    if (lm != null) {
		synchronized (angleControlClass == null ?
			      angleControlClass = classForName
			      ("com.draratro.bdjstack.javax.media.controls.AngleControl") :
			      angleControlClass) {
		    lm.dispose();
		    lmlist.remove(lm);
		    lm = null;
		}
	    }
	}
	// After this, the owner check in the select methods blocks any call while the decoder has a
	// non-null owner, because the owner no longer equals player.
	player = null;
    }

    /**
     * Being static synchronized, this holds the same class lock as the list changes, so lmlist
     * cannot change mid-loop. Each manager gets its own action wrapping the same event.
     */
    static synchronized void postEvent(AngleChangeEvent evt) {
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager lm = (ListenerManager) lmlist.get(i);
	    lm.call(new AngleChangeAction(evt));
	}
    }


    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be called
     * inside a synchronized lock expression.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
}
