package javax.tv.service.selection;

import javax.tv.locator.Locator;

public class SelectPermission extends java.security.Permission
{
    public SelectPermission(Locator locator, String actions) {
        super(locator.toString());
        throw new UnsupportedOperationException();
    }

    public SelectPermission(String name, String actions) {
        super(name.toString());
        throw new UnsupportedOperationException();
    }

    public boolean implies(java.security.Permission p) {
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object obj) {
        throw new UnsupportedOperationException();
    }

    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    public String getActions() {
        throw new UnsupportedOperationException();
    }
}
