package org.havi.ui;

import com.draratro.bdjstack.security.BdjPolicyImpl;
import com.draratro.bdjstack.system.BDJModule;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * Two applications for the screen tests, the client they reserve devices with, and the stack's
 * start.
 */
public class TestApps {
    /**
     * Like Runnable, but it can throw checked exceptions.
     */
    public interface Task { void run() throws Exception; }

    /**
     * Two applications with the same organisation and different application IDs.
     */
    public static final CoreAppContext APP = new CoreAppContext(new CoreAppId(0x7fff0001, 0x4001), null, null);
    public static final CoreAppContext OTHER = new CoreAppContext(new CoreAppId(0x7fff0001, 0x4002), null, null);

    /**
     * Refuses every release request, so a device stays with its holder until that holder releases
     * it.
     */
    public static final ResourceClient CLIENT = new ResourceClient() {
        public boolean requestRelease(ResourceProxy proxy, Object data) { return false; }
        public void release(ResourceProxy proxy) { }
        public void notifyRelease(ResourceProxy proxy) { }
    };

    /** Starts the stack as the firmware does when the disc starts. */
    public static void start() {
        BDJModule.getInstance().start();
    }

    /** Runs the task in the application's context, passing its failures on. */
    public static void in(CoreAppContext app, Task task) throws Exception {
        // The lambda cannot throw checked exceptions, so the failure is kept in a one-element
        // array and rethrown here. Only Exceptions are caught; failed assertions and other Errors
        // are left to runInContext.
        Exception[] failure = new Exception[1];
        app.runInContext(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    /**
     * Installs the stack's policy and returns the one before. The stack's own classes are trusted
     * (on a player they are system classes): the policy takes their permissions from the one it
     * replaces.
     */
    public static Policy stackPolicy() {
        Policy saved = Policy.getPolicy();
        // Everything is granted while the stack's policy is built, so the new policy takes
        // AllPermission from the one it replaces. The order of these two calls matters.
        Policy.setPolicy(new Policy() {
            public PermissionCollection getPermissions(CodeSource cs) {
                Permissions all = new Permissions();
                all.add(new AllPermission());
                return all;
            }
        });
        Policy.setPolicy(new BdjPolicyImpl());
        return saved;
    }

    /**
     * Runs the task as an application whose domain grants the permissions, under the stack's
     * policy, new for each call since a policy keeps what it found for a domain.
     */
    public static void granted(Task task, Permission... granted) throws Exception {
        Permissions perms = new Permissions();
        for (Permission p : granted) perms.add(p);
        // A new domain for each call holds only the granted permissions.
        CoreAppContext app = new CoreAppContext(new CoreAppId(0x7fff0001, 0x4003), new ProtectionDomain(null, perms), null);
        Policy saved = stackPolicy();
        try {
            in(app, task);
        } finally {
            // The previous policy is put back even when the task fails.
            Policy.setPolicy(saved);
        }
    }
}
