package javax.tv.media;

import javax.tv.locator.Locator;

public class MediaSelectPermission extends java.security.Permission
{
    public MediaSelectPermission(Locator locator) {
        super(locator.toString());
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
