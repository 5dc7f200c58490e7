package com.draratro.gemstack.resources;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.mhpstack.mhpsupport.listener.Action;
import com.draratro.mhpstack.mhpsupport.listener.ListenerManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps who holds the AV decoder and the screen devices. A resource is held by a client object
 * within an application context: a player for the decoder, the device itself for a screen device.
 * The AV decoder goes to the latest client that reserves it: the previous holder is told it was
 * withdrawn, and told again when the decoder is released. A held screen device cannot be reserved
 * by another context.
 */
public class ResourceManager
{
    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static ResourceManager instance = null;

    /** Integer resource -> Holder */
    private Hashtable holders = new Hashtable();
    /** Integer resource -> Vector of the Holders it was withdrawn from */
    private Hashtable withdrawn = new Hashtable();
    /** Registrations of the clients' resource listeners, called in the clients' contexts */
    private ListenerManager lm = new ListenerManager("ResourceManager", false, 20);
    private Vector registrations = new Vector();

    private static class Holder
    {
        final Object client;
        final CoreAppContext context;

        Holder(Object client, CoreAppContext context) {
            this.client = client;
            this.context = context;
        }
    }

    private static class Registration
    {
        final Object client;
        final int resource;
        final ResourceListener listener;

        Registration(Object client, int resource, ResourceListener listener) {
            this.client = client;
            this.resource = resource;
            this.listener = listener;
        }
    }

    private static class ResourceAction implements Action
    {
        private final Holder holder;
        private final int resource;
        private final boolean available;

        ResourceAction(Holder holder, int resource, boolean available) {
            this.holder = holder;
            this.resource = resource;
            this.available = available;
        }

        public void doIt(Object obj) {
            Registration r = (Registration) obj;
            // lm calls every registration, so each one keeps only its own client and resource.
            if (r.client != holder.client || r.resource != resource)
                return;
            if (available)
                r.listener.resourceAvailable(new Resource(resource), holder.context);
            else
                r.listener.resourceWithdrawn(new Resource(resource), holder.context);
        }
    }

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null)
            instance = new ResourceManager();
        return instance;
    }

    /**
     * Returns the client holding the resource, or null.
     */
    public synchronized Object getClient(int resource) {
        Holder holder = (Holder) holders.get(new Integer(resource));
        return (holder != null) ? holder.client : null;
    }

    /**
     * True if the client holds the resource within the calling context.
     */
    public boolean isOwner(Object client, int resource) {
        // Owners are matched by the identity of the context's app key.
        return isOwner(client, resource, CoreAppContext.getContext().getAppKey());
    }

    /**
     * True if the client holds the resource within the context of the given key.
     */
    public synchronized boolean isOwner(Object client, int resource, Object appKey) {
        Holder holder = (Holder) holders.get(new Integer(resource));
        return (holder != null) && (holder.client == client) && (holder.context.getAppKey() == appKey);
    }

    /**
     * True if nobody holds the device.
     */
    public synchronized boolean isFree(Object device, int resource) {
        Holder holder = (Holder) holders.get(new Integer(resource));
        return (holder == null) || (holder.client != device);
    }

    /**
     * Reserves the resource for the client within the calling context.
     */
    public boolean reserve(Object client, int resource) {
        CoreAppContext context = CoreAppContext.getContext();
        Integer key = new Integer(resource);
        Holder old;
        synchronized (this) {
            old = (Holder) holders.get(key);
            if (old != null) {
                // The same client in the same context reserving again changes nothing and tells no
                // one.
                if (old.client == client && old.context == context)
                    return true;
                // Only the AV decoder can be taken from a holder; screen devices stay with the
                // first holder.
                if (resource != Resource.AV_DECODER)
                    return false;
            }
            Vector list = (Vector) withdrawn.get(key);
            if (list != null) {
                // The reserving client now holds the decoder, so it drops out of the list of those
                // waiting for it. The loop runs backwards so that removals do not shift the
                // indexes still to be checked.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (((Holder) list.elementAt(i)).client == client)
                        list.removeElementAt(i);
                }
            }
            if (old != null) {
                if (list == null) {
                    list = new Vector();
                    withdrawn.put(key, list);
                }
                // A client holding the decoder in another context is listed as well, under its old
                // context.
                list.addElement(old);
            }
            holders.put(key, new Holder(client, context));
        }
        // Listeners are called outside the lock so that they can call back into the manager.
        if (old != null)
            lm.call(new ResourceAction(old, resource, false));
        return true;
    }

    /**
     * Releases the resource the client holds within the context of the given key; the clients it
     * was withdrawn from are told it is available.
     *
     * @throws NotOwnerException if the client does not hold it there
     */
    public void release(Object client, int resource, Object appKey) {
        Integer key = new Integer(resource);
        Vector list;
        synchronized (this) {
            // The lock is reentrant, so isOwner can run inside this block.
            if (!isOwner(client, resource, appKey))
                throw new NotOwnerException(client + " does not hold resource " + resource);
            holders.remove(key);
            // Every client the decoder was withdrawn from is told once, and the list is then
            // dropped.
            list = (Vector) withdrawn.remove(key);
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++)
                lm.call(new ResourceAction((Holder) list.elementAt(i), resource, true));
        }
    }

    /**
     * Registers the listener told when the client loses the resource or can have it again; it is
     * called in the calling context.
     */
    public synchronized void addResourceListener(Object client, int resource, ResourceListener listener) {
        // There is at most one listener per client and resource; a new one replaces the old one.
        removeResourceListener(client, resource);
        Registration r = new Registration(client, resource, listener);
        registrations.addElement(r);
        lm.addListener(r);
    }

    public synchronized void removeResourceListener(Object client, int resource) {
        Registration r = findRegistration(client, resource);
        if (r != null) {
            registrations.removeElement(r);
            lm.removeListener(r);
        }
    }

    private Registration findRegistration(Object client, int resource) {
        for (int i = 0; i < registrations.size(); i++) {
            Registration r = (Registration) registrations.elementAt(i);
            if (r.client == client && r.resource == resource)
                return r;
        }
        return null;
    }
}
