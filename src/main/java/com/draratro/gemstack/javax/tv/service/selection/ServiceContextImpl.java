/*
 * Presents Blu-ray titles and services through one JMF Player built over a service DataSource.
 * Selection validates the locators and checks SelectPermission, then saves the player's current
 * locators and marks the state pending. It then stops and deallocates the player, points the
 * source at the new locators and restarts the player. controllerUpdate, called by the player,
 * moves the shared state field to presenting or to an error state and wakes threads blocked in
 * waitStartedPlayer. A failure while pending posts SelectionFailedEvent and restarts the saved
 * locators. The package-private constructor must be followed by init, which registers this object
 * as the player's listener and blocks until the first start completes.
 */
package com.draratro.gemstack.javax.tv.service.selection;

import com.draratro.bdjstack.system.BDJModule;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppState;
import com.draratro.gemstack.javax.media.protocol.service.DataSource;
import com.draratro.gemstack.org.dvb.application.AppsDatabaseImpl;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.security.AccessController;
import java.util.Vector;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.PackageManager;
import javax.media.Player;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.SelectionFailedEvent;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

public class ServiceContextImpl implements ServiceContext, ControllerListener, TitleContext
{
	/**
	 * state only ever holds one of these constants, so the code compares states with ==.
	 */
	private static final String NOT_PRESENTING = "NotPresenting";
	private static final String PRESENTATION_PENDING = "Pending";
	private static final String PRESENTING = "Presenting";
	private static final String DESTROYED = "Destroyed";
	private static final String PRESENTATION_RECOVERING = "Recovering";
	private static final String PRESENTATION_ERROR = "Error";

	private String state;
	/**
	 * This is set from the player when a StartEvent reports a changed set of locators, and cleared
	 * by stop(). getServiceContentHandlers reads element 0.
	 */
	private Locator[] currentComponents;
	/**
	 * This is a snapshot of the player's locators taken before each new selection. recover()
	 * restarts playback with it.
	 */
	private Locator[] previousComponents;
	private DataSource source;
	private Player player;
	private ListenerManager listeners;

	/**
	 * This is static, so it is shared by every context. It holds the PSR 4 value recorded at the
	 * last NormalContentEvent, and -1 until then. waitNormalContentEvent polls against it.
	 */
	private static int titleNumber = -1;

	public void start(Title title, boolean restartPSR)
		throws SecurityException
	{
		if (state == DESTROYED) throw new IllegalStateException();
		if (title == null) throw new NullPointerException();

		// Selection requires "own" SelectPermission on the title locator. selectComponents checks
		// it again for the same locator.
		AccessController.checkPermission(
			new SelectPermission(title.getLocator(), "own"));

		Locator locators[] = new Locator[1];
		locators[0] = title.getLocator();
		try {
			// Title-restart is only recorded when the calling application's core state is STARTED.
			// Any failure during selection clears the restart flag again.
			if (CoreAppState.getState(CoreAppContext.getContext()) == CoreAppState.STARTED) {
				BDJModule.getInstance().setTitleRestart (restartPSR);
			}
			// Any exception from selectComponents, including an invalid locator, is caught below,
			// so start() itself never reports a selection failure to its caller.
			selectComponents(locators);
		}
		catch (Throwable t)
		{
			BDJModule.getInstance().setTitleRestart (false);
			t.printStackTrace();
		}
	}

	public void select(Service service)
		throws SecurityException
	{
		if (state == DESTROYED) throw new IllegalStateException();
		if (service == null) throw new NullPointerException();

		AccessController.checkPermission(
			new SelectPermission(service.getLocator(), "own"));

		Locator locators[] = new Locator[1];
		locators[0] = service.getLocator();
		try {
			// A service selection never counts as a title restart, but selectComponents still
			// flags a title change when the title number differs.
			BDJModule.getInstance().setTitleRestart (false);
			selectComponents(locators);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public Service getService()
	{
		Service current = null;
		if (state == DESTROYED) throw new IllegalStateException();
		try {
			// This blocks until the player is presenting or in error, with no timeout. When the
			// state is pending or recovering, the player is not restarted while waiting.
			if (state != NOT_PRESENTING)
				waitStartedPlayer();
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt(); // set interrupt flag
		}
		// The error state falls through and returns null. Only a presenting context resolves a
		// Service.
		if (state == PRESENTING)
		{
			try {
				Locator locators[] = ((ServiceContentHandler)player).getServiceContentLocators();
				SIManager si = SIManager.createInstance();
				// Only the first content locator is used to look up the Service.
				current = si.getService(locators[0]);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return current;
	}

	public void select(Locator[] componentLocators)
		throws InvalidLocatorException,
			   InvalidServiceComponentException,
			   SecurityException,
			   IllegalStateException
	{
		// The public component selection always clears the restart flag before taking the shared
		// path.
		BDJModule.getInstance().setTitleRestart (false);
		selectComponents (componentLocators);
	}

	private void selectComponents(Locator[] componentLocators)
		throws InvalidLocatorException,
			   InvalidServiceComponentException,
			   SecurityException,
			   IllegalStateException
	{
		if (state == DESTROYED) throw new IllegalStateException();

		if (componentLocators == null) throw new NullPointerException();

		for (int i = 0; i < componentLocators.length; i++)
		{
			AccessController.checkPermission(
				new SelectPermission(componentLocators[i], "own"));
		}
		
		// With several locators, each must be a BDLocator, and each field that is set must agree
		// across them. For example, title 1 playlist 3 with title 1 playlist 4 fails on the second
		// locator. A single locator skips these checks.
		if (componentLocators.length > 1)
		{
			int title = -1, playlist = -1, item = -1;
			for (int i = 0; i < componentLocators.length; i++)
			{
				if (!(componentLocators[i] instanceof BDLocator))
					throw new InvalidLocatorException(componentLocators[i]);
				BDLocator lc = (BDLocator)componentLocators[i];

				if (lc.getTitleNumber() != -1)
				{
					if (title == -1)
						title = lc.getTitleNumber();
					else
					{
						if (lc.getTitleNumber() != title)
							throw new InvalidServiceComponentException(componentLocators[i]);
					}
				}
				if (lc.getPlayListId() != -1)
				{
					if (playlist == -1)
						playlist = lc.getPlayListId();
					else
					{
						if (lc.getPlayListId() != playlist)
							throw new InvalidServiceComponentException(componentLocators[i]);
					}
				}
				if (lc.getPlayItemId() != -1)
				{
					if (item == -1)
						item = lc.getPlayItemId();
					else
					{
						if (lc.getPlayItemId() != item)
							throw new InvalidServiceComponentException(componentLocators[i]);
					}
				}
			}
		}
		// An empty array passes validation but changes nothing and posts no event.
		if (componentLocators.length > 0){			
			// Call stop method ...
			String oldState = state;
			try
			{
				// The outgoing locators are captured before the player is reconfigured, so
				// recover() can go back to them.
				previousComponents = ((ServiceContentHandler)player).getServiceContentLocators();
				//Title restart 
				BDLocator bd = (BDLocator)componentLocators[0];
				// If locator 0 is not a BDLocator, the cast in this block throws, and the catch
				// reports it as INSUFFICIENT_RESOURCES. The title change is flagged when the title
				// differs from the current one or the restart flag is set. For example, with
				// current title 2, title 2 is flagged only when restart is true.
				if(bd.getTitleNumber() != -1 && 
				   ( bd.getTitleNumber() != BDJModule.getInstance().getCurrentTitle() || BDJModule.getInstance().getTitleRestart() ) )
				{
					BDJModule.getInstance().setTitleChange (true);
				}
				// The state is pending before stop(), so the StopEvent that stop() produces leaves
				// it untouched, and a later ControllerErrorEvent takes the selection-failure path.
				state = PRESENTATION_PENDING;
				player.stop();
				player.deallocate();
				source.setLocators(componentLocators);
		 		player.start();
		 	}
			catch ( Throwable t )
			{
					t.printStackTrace();
					postEvent( new SelectionFailedEvent(this,SelectionFailedEvent.INSUFFICIENT_RESOURCES));
					// The check skips recovery when a player callback has already moved the state
					// on, for example to RECOVERING or PRESENTING.
					if (state == PRESENTATION_PENDING)
						recover();
			}
		}
	}

	public void stop()
		throws SecurityException, IllegalStateException
	{
		if (state == DESTROYED) throw new IllegalStateException();

		AccessController.checkPermission(
			new SelectPermission("stop", "own"));

		// The state is changed before the player stops, so the StopEvent that follows finds no
		// PRESENTING state to demote.
		state = NOT_PRESENTING;
		currentComponents = null;
		try
		{
			player.stop();
			player.deallocate();
			// The termination event is posted only if stop and deallocate both succeed.
			postEvent( new PresentationTerminatedEvent(this,PresentationTerminatedEvent.USER_STOP));
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
	}

	public void destroy()
		throws SecurityException
	{
		// The context refuses every destroy request.
		throw new SecurityException("Not owner");
	}

	public ServiceContentHandler[] getServiceContentHandlers()
		throws SecurityException
	{
		ServiceContentHandler rslt[] = new ServiceContentHandler[0];

		if (state == DESTROYED) throw new IllegalStateException();

		try {
			// The permission is needed only when not presenting, and its SecurityException is
			// rethrown below rather than swallowed.
			if (state != PRESENTING) {
				AccessController.checkPermission(
					new ServiceContextPermission(
						"getServiceContentHandlers", "own"));
			}

			if (state != NOT_PRESENTING)
				waitStartedPlayer();

			if ( state == PRESENTING )
			{
				// Handlers are returned only for a play-list-item locator: the player and a new
				// ServiceContentHandlerImpl. Any other case gives an empty array.
				if( ((BDLocator)currentComponents[0]).isPlayListItem() )
				{
					rslt = new ServiceContentHandler[2];
					rslt[0] = (ServiceContentHandler) player;
					rslt[1] = new ServiceContentHandlerImpl();
				}
			}
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt(); // set interrupt flag
		}
		catch (SecurityException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
		    // Other failures, such as a cast error on the locator, are printed, and the empty
		    // array is returned.
		    ex.printStackTrace();
		}
		return rslt;
	}

	public void addListener(ServiceContextListener listener)
		throws IllegalStateException
	{
		if (state == DESTROYED) throw new IllegalStateException();

		if (listener == null) throw new NullPointerException();

		// Listeners are held by the ListenerManager, and postEvent reaches them through
		// ServiceContextAction.
		listeners.addListener(listener);
	}

	public void removeListener(ServiceContextListener listener)
		throws IllegalStateException
	{
		if (state == DESTROYED) throw new IllegalStateException();

		if (listener == null) throw new NullPointerException();

		listeners.removeListener(listener);
	}

	/**
	 * The lock pairs state changes and notifyAll with the wait() in waitStartedPlayer.
	 */
	public void controllerUpdate(ControllerEvent event)
	{
		synchronized(this)
		{
			if (event instanceof StartEvent)
			{
				String oldState = state;
				state = PRESENTING;
				Locator[] components = ((ServiceContentHandler)player).getServiceContentLocators();
				// checkComponents is true only when the locator set changed, so restarting the
				// same set does not post NormalContentEvent or record PSR 4 again.
				if( checkComponents(components) )
				{
					currentComponents =  components;
				    //
				    // WAIT APP DB.
				    //
				    AppsDatabaseImpl.waitNewAppsDatabaseEvent(100, 1000);

				    //
				    // POST NORMAL CONTENT EVENT
				    //
					postEvent( new NormalContentEvent(this));
			        // PSR 4 is recorded here so that waitNormalContentEvent can tell when the
			        // register has moved on from this value.
			        titleNumber = RegisterAccess.getInstance().getPSR(4);
				}
				// Waiters are woken on every StartEvent, even when the components did not change.
				notifyAll();
			}
			else if( event instanceof StopByRequestEvent || event instanceof StopEvent )
			{
				// Only PRESENTING is demoted. A stop seen while pending or recovering is ignored,
				// because a new start is expected.
				if (state == PRESENTING)
					state = NOT_PRESENTING;
			}
			else if ( event instanceof ControllerErrorEvent)
			{
			    // This runs while the lock is held, so recover() starts the player again from
			    // inside the player's callback.
			    if( state == PRESENTATION_PENDING )
			    {
				    //
				    // POST SelectionFailedEvent
				    //
                    if(event instanceof ResourceUnavailableEvent)
                    	postEvent( new SelectionFailedEvent(this,SelectionFailedEvent.INSUFFICIENT_RESOURCES));
                    else
                    	postEvent( new SelectionFailedEvent(this,SelectionFailedEvent.CONTENT_NOT_FOUND));
				    //
				    // RECOVER
				    //
			        recover();
			    }
			    else
			    {
				    // The error state ends waitStartedPlayer, and callers then get null or empty
				    // results.
				    state = PRESENTATION_ERROR;
					notifyAll();
			    }
			}
		}
	}

	/**
	 * The class name is the first JMF content prefix plus ".media.protocol.service.DataSource";
	 * for example, prefix "a.b" gives "a.b.media.protocol.service.DataSource". A failure leaves
	 * source or player null.
	 */
	ServiceContextImpl()
	{
		try
		{
			state = NOT_PRESENTING;
			listeners = new ListenerManager(false,26);
			Vector prefixes = PackageManager.getContentPrefixList();
			source = (DataSource) 
				Class.forName(((String)prefixes.elementAt(0))+".media.protocol.service.DataSource").newInstance();
			source.connect();
			player = Manager.createPlayer(source);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	void init()
	{
		// The listener must be registered before waiting, because only controllerUpdate can end
		// the wait.
		player.addControllerListener(this);
		state = NOT_PRESENTING;
		try
		{
			// With the state NOT_PRESENTING, this starts the player and blocks until a StartEvent
			// or an error arrives.
			waitStartedPlayer();
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt(); // set interrupt flag
		}
	}

	class ServiceContextAction implements Action
	{
		private ServiceContextEvent event;

		ServiceContextAction(ServiceContextEvent event)
		{
			this.event = event;
		}

		/**
		 * ListenerManager calls doIt once for each registered listener, so every listener receives
		 * the same event object.
		 */
		public void doIt(Object listener)
		{
			((ServiceContextListener)listener).receiveServiceContextEvent(event);
		}
	}

	private void postEvent(ServiceContextEvent event)
	{
		ServiceContextAction action = new ServiceContextAction(event);
		listeners.call(action);
	}

	/**
	 * This is called only from the pending state, after a failed selection. It tries to resume the
	 * locators saved before that selection.
	 */
	private void recover()
	{
		try
		{
		    String previousState = state;

		    state = PRESENTATION_RECOVERING;

			if( previousState != NOT_PRESENTING )
			{
			    // A player state of Prefetching or above is deallocated before it is restarted with
			    // the previous components.
			    if( player.getState() >= Player.Prefetching )
					player.deallocate();
			}
		    source.setLocators(previousComponents);
		 	player.start();
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
			// If recovery itself fails, the saved locators are dropped and the context is left
			// idle.
			previousComponents = null;
		    state = NOT_PRESENTING;
		}
	}

	private void waitStartedPlayer() throws InterruptedException
	{
		synchronized(this)
		{
			while(true)
			{
				// The loop exits only on PRESENTING or PRESENTATION_ERROR. NOT_PRESENTING starts
				// the player again after every wake-up, and pending or recovering states just keep
				// waiting.
				if( state == PRESENTING || state == PRESENTATION_ERROR )
					break;
				if( state == NOT_PRESENTING )
					player.start();
				wait();
			}
		}
	}

	private boolean checkComponents(Locator[] toCheck)
	{
		// If either array is null or the lengths differ, the sets are treated as changed.
		if( toCheck == null || currentComponents == null || toCheck.length != currentComponents.length )
			return true;

		boolean result = false;
		// The comparison ignores order: with current {A,B}, the set {B,A} is unchanged and {A,C}
		// is changed. Duplicates are not counted, so {A,A} against {A,B} counts as unchanged.
		for(int i=0;i<toCheck.length && !result;i++)
		{
			int j;
			for(j=0;j<currentComponents.length;j++)
			{
				if( toCheck[i].equals(currentComponents[j]) )
					break;
			}
			if( j == currentComponents.length )
				result = true;
		}
		return result;
	}
	
	
	//////////////////    **  INTERNAL  **  ///////////////////
	
    public static void waitNormalContentEvent( int w_interval, int timeout )
    {
        int  w_count   = 0;  // wait count

        // The wait ends at once if no NormalContentEvent has been posted yet, because titleNumber
        // is still -1. Otherwise it polls until PSR 4 equals the recorded value.
        while ( titleNumber != -1 && titleNumber != RegisterAccess.getInstance().getPSR(4))
        {
            // WAIT an indicated time
            try {Thread.sleep( w_interval );} catch (InterruptedException ex) {Thread.currentThread().interrupt();} // set interrupt flag

            w_count++;
            // The number of polls is capped at timeout / w_interval; for example, 100 and 1000
            // give at most 10 sleeps, about one second.
            if ( w_count >= ( timeout / w_interval ) ) break;
        }
    }

}
