package javax.tv.media;

import javax.tv.locator.Locator;

/**
 * Permission to select the media components named by a locator. A null locator makes the
 * permission "*", which implies every MediaSelectPermission.
 */
public class MediaSelectPermission extends java.security.Permission
{
    public MediaSelectPermission(Locator locator) {
        // A locator whose URL form is "*" gives the same wildcard as a null locator.
        super(locator == null ? "*" : locator.toExternalForm());
    }

    public boolean implies(java.security.Permission p) {
        if (!(p instanceof MediaSelectPermission))
            return false;
        // Apart from "*", only a permission with exactly the same locator form is implied.
        return getName().equals("*") || getName().equals(p.getName());
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MediaSelectPermission))
            return false;
        // Identity is the name alone, matching implies() and hashCode().
        return getName().equals(((MediaSelectPermission)obj).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    /** This permission has no actions. */
    public String getActions() {
        return "";
    }
}
