package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * Permission to read the service information a locator refers to. A null locator makes the
 * permission "*", which implies every ReadPermission.
 */
public class ReadPermission extends java.security.Permission
{
    public ReadPermission(Locator locator) {
        super(locator == null ? "*" : locator.toExternalForm());
    }

    public boolean implies(java.security.Permission p) {
        if (!(p instanceof ReadPermission))
            return false;
        // Apart from "*", only a permission with exactly the same locator form is implied.
        return getName().equals("*") || getName().equals(p.getName());
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ReadPermission))
            return false;
        // Identity is the name alone, consistent with hashCode().
        return getName().equals(((ReadPermission)obj).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    /** This permission has no actions. */
    public String getActions() {
        return "";
    }
}
