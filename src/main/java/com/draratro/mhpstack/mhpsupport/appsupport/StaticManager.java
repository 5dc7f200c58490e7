package com.draratro.mhpstack.mhpsupport.appsupport;

import com.draratro.gemstack.core.CoreAppContext;

import java.util.Hashtable;

/**
 * A static value kept per application context: each application sees the value it set, or the
 * initial value until it sets one.
 */
public class StaticManager
{
    private Object initial;
    /**
     * Keyed by CoreAppContext; an application with no entry sees the initial value.
     */
    private Hashtable values = new Hashtable();

    public StaticManager(Object initial) {
        this.initial = initial;
    }

    public void setStatic(Object value) {
        CoreAppContext context = CoreAppContext.getContext();
        // Null cannot be stored per context, so setting null restores the initial value for this
        // application.
        if (value == null) {
            values.remove(context);
        } else {
            values.put(context, value);
        }
    }

    public Object getStatic() {
        Object value = values.get(CoreAppContext.getContext());
        return (value != null) ? value : initial;
    }
}
