/*
 * Reads and sets the graphics offset sequence id through PlaybackControlEngine, and passes
 * sequence-change events on to listeners. An id out of range, or one the engine refuses, throws
 * IllegalArgumentException. A set request is silently ignored while another client owns the AV
 * decoder. Each instance creates its own ListenerManager when its first listener is added and
 * registers it in a static list. The static synchronized postEvent hands every registered manager
 * its own action wrapping the same event. List changes hold the instance lock and then the
 * class-object lock that postEvent uses.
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

import org.midebex.s3d.media.GraphicsOffsetSequenceChangeEvent;
import org.midebex.s3d.media.GraphicsOffsetSequenceChangeListener;

public class GraphicsOffsetSequenceControl
    implements org.midebex.s3d.media.GraphicsOffsetSequenceControl,
    	       AbstractControl {

    private AbstractPlayer player;
    private ListenerManager lm;

    /**
     * Holds the manager of every instance that has listeners. It is changed only under the
     * class-object lock and read by postEvent.
     */
    private static ArrayList lmlist = new ArrayList(); 

    public GraphicsOffsetSequenceControl(AbstractPlayer player) {
	this.player = player;
    }

    @Override
    public int getSequenceId() {
	return PlaybackControlEngine.getInstance().getGraphicsOffsetSequenceId();
    }

    @Override
    public void setSequenceId(int id) throws IllegalArgumentException {
	// Allowed ids are 0 to 31 inclusive, plus 0xff (255); for example 32 throws and 255 passes.
	if ((0 <= id && id <= 31) || (id == 0xff)) {
	    // OK
	} else {
	    throw new IllegalArgumentException("invalid value of sequence id");
	}

	// check whether sequence id settable by priority
	ResourceManager rmgr = ResourceManager.getInstance();
	// The range check runs before the owner check, so a bad id throws even when the caller does
	// not own the decoder.
	Object owner = rmgr.getClient(Resource.AV_DECODER);
	if (owner != null && owner != player) {
	    return;
	}

	boolean succeed = PlaybackControlEngine.getInstance().setGraphicsOffsetSequenceId(id);
	// A refusal from the engine is reported as IllegalArgumentException, the same type used for an
	// out-of-range id.
	if (succeed == false) {
	    throw new IllegalArgumentException("fail to set sequence id");
	}
    }

    // event listener
    static Class graphicsOffsetSequenceControlClass;
    /**
     * graphicsOffsetSequenceControlClass caches the Class object used as the shared lock and is
     * filled on first use. The manager is created the first time a listener is added.
     */
    @Override
    public void addOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener) {
	synchronized (this) {
	    if (lm == null) {
		synchronized (graphicsOffsetSequenceControlClass == null ?
			      graphicsOffsetSequenceControlClass = classForName
			      ("com.draratro.bdjstack.javax.media.controls.GraphicsOffsetSequenceControl") :
			      graphicsOffsetSequenceControlClass) {
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	    lm.addListener(listener);
	}
    }
	
    @Override
    public void removeOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener) {
	synchronized (this) {
	    if (lm != null) {
		lm.removeListener(listener);
		// Removing the last listener disposes the manager and takes it off the list, so postEvent
		// stops visiting it.
		if (lm.size() == 0) {
		    synchronized (graphicsOffsetSequenceControlClass == null ?
				  graphicsOffsetSequenceControlClass = classForName
				  ("com.draratro.bdjstack.javax.media.controls.GraphicsOffsetSequenceControl") :
				  graphicsOffsetSequenceControlClass) {
			lm.dispose();
			lmlist.remove(lm);
			lm = null;
		    }
		}
	    }
	}
    }
    
    @Override
    public Component getControlComponent() {
	return null;
    }
    
    @Override
    public void reset() {
	synchronized (this) {
	    if (lm != null) {
		synchronized (graphicsOffsetSequenceControlClass == null ?
			      graphicsOffsetSequenceControlClass = classForName
			      ("com.draratro.bdjstack.javax.media.controls.GraphicsOffsetSequenceControl") :
			      graphicsOffsetSequenceControlClass) {
		    // Reset drops every listener by swapping in an empty manager, but only when one
		    // exists, so the instance stays registered.
		    lm.dispose();
		    lmlist.remove(lm);
		    lm = new ListenerManager(false, 18);
		    lmlist.add(lm);
		}
	    }
	}
    }
    
    @Override
    public void dispose() {
	synchronized (this) {
	    if (lm != null) {
		synchronized (graphicsOffsetSequenceControlClass == null ?
			      graphicsOffsetSequenceControlClass = classForName
			      ("com.draratro.bdjstack.javax.media.controls.GraphicsOffsetSequenceControl") :
			      graphicsOffsetSequenceControlClass) {
		    lm.dispose();
		    lmlist.remove(lm);
		    lm = null;
		}
	    }
	}
	// The player reference is cleared last; after that, a set request is blocked while any
	// non-null client owns the decoder.
	player = null;
    }

    /**
     * Holding the class lock keeps lmlist from changing mid-loop, since every list change also
     * takes this lock.
     */
    static synchronized void postEvent(GraphicsOffsetSequenceChangeEvent evt) {
	for (int i = 0; i < lmlist.size(); i++) {
	    ListenerManager tmp_lm = (ListenerManager) lmlist.get(i);
	    tmp_lm.call(new GraphicsOffsetSequenceChangeAction(evt));
	}
    }


    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }


    /**
     * Adapts one event to the ListenerManager Action callback by casting each registered object to
     * the listener type.
     */
    private static class GraphicsOffsetSequenceChangeAction implements Action {
	private final GraphicsOffsetSequenceChangeEvent event;
	GraphicsOffsetSequenceChangeAction (GraphicsOffsetSequenceChangeEvent evt) {
	    event = evt; 
	}
	public void doIt (Object o) {
	    GraphicsOffsetSequenceChangeListener listener = (GraphicsOffsetSequenceChangeListener) o;
	    listener.offsetSequenceChange(event);
	}
    }
}
