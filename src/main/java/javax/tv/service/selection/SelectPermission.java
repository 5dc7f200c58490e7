package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Permission to select a service or its components, or to stop a service context. The name is
 * the locator (or "*" for all); the actions are "own" (only the caller's own service contexts) or
 * "*" (all service contexts). Any actions string other than "*" is taken as "own".
 */
public class SelectPermission extends java.security.Permission
{
    private boolean all_contexts;

    public SelectPermission(Locator locator, String actions) {
        // A null locator stands for all locators, like the name "*".
        this(locator == null ? "*" : locator.toExternalForm(), actions);
    }

    public SelectPermission(String name, String actions) {
        super(name);
        // actions must not be null, since equals is called on it.
        all_contexts = actions.equals("*");
    }

    public boolean implies(java.security.Permission p) {
        if (!(p instanceof SelectPermission))
            return false;
        SelectPermission sp = (SelectPermission)p;
        // Only "*" matches other names; any other name must be equal exactly, with no prefix
        // matching.
        if (!getName().equals("*") && !getName().equals(sp.getName()))
            return false;
        // "*" covers both kinds of context, "own" only its own.
        return all_contexts || !sp.all_contexts;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SelectPermission))
            return false;
        SelectPermission sp = (SelectPermission)obj;
        return getName().equals(sp.getName()) && all_contexts == sp.all_contexts;
    }

    public int hashCode() {
        // getActions yields only "*" or "own", so equal permissions hash alike.
        return getName().hashCode() ^ getActions().hashCode();
    }

    public String getActions() {
        return all_contexts ? "*" : "own";
    }
}
