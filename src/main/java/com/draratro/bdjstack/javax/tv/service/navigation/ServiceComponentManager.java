/*
 * Singleton that broadcasts component-update events to listeners held through weak references, so
 * registering does not keep a listener alive. When a broadcast reaches a collected listener, its
 * reference is queued in unrefListeners rather than removed during the broadcast. Queued
 * references are removed from the listener manager on the next registration or cleanup.
 */
package com.draratro.bdjstack.javax.tv.service.navigation;

import com.draratro.mhpstack.mhpsupport.appsupport.AppObject;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ServiceComponentManager extends AppObject {
	static class ServiceComponentAction implements Action {
		public void doIt(Object listener) {
			// The object passed in is the WeakReference created at registration; get returns null
			// once the listener has been collected.
			ServiceComponentListener scl = (ServiceComponentListener) ((WeakReference) listener).get();
			if (scl == null)
				ServiceComponentManager.getInstance().unreferenceListener(listener);
			else
				scl.componentsUpdate(forced);
		}

		ServiceComponentAction(boolean forced) {
			this.forced = forced;
		}

		private final boolean forced;
	}

	// Loads the action class up front
	static {
		new ServiceComponentAction(false);
	}

	private ServiceComponentManager() {
		lm = new ListenerManager(false, 18);
		unrefListeners = new ArrayList();
		// Registering for cleanup makes cleanup(int) purge queued dead references when it is
		// invoked.
		registerCleanup();
	}

	public static synchronized ServiceComponentManager getInstance() {
		if (instance == null)
			instance = new ServiceComponentManager();
		return instance;
	}

	public synchronized void registerListener(ServiceComponentListener listener) {
		// Purging on each registration keeps dead references from building up between cleanups.
		removeUnreferencedListeners();
		lm.addListener(new WeakReference(listener));
	}

	public void cleanup(int reason) {
		removeUnreferencedListeners();
	}

	private synchronized void removeUnreferencedListeners() {
		for (int i = 0; i < unrefListeners.size(); i++) {
			WeakReference ref = (WeakReference) unrefListeners.get(i);
			lm.removeListener(ref);
		}

		unrefListeners.clear();
	}

	private synchronized void unreferenceListener(Object listener) {
		// The contains check stops the same dead reference from being queued twice when several
		// broadcasts reach it before a purge.
		if (!unrefListeners.contains(listener))
			unrefListeners.add(listener);
	}

	public void postUpdateEvent(boolean forced) {
		lm.call(new ServiceComponentAction(forced));
	}

	private static ServiceComponentManager instance = null;
	/**
	 * These statics are assigned only by the constructor, so getInstance must run before
	 * postUpdateEvent.
	 */
	private static ListenerManager lm = null;
	private static ArrayList unrefListeners = null;
}
