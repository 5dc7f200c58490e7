/*
 * Checks how ServiceContextPermission, SelectPermission and MediaSelectPermission imply one
 * another by name or locator and by action, with "*" covering "own". It also checks the collection
 * a ServiceContextPermission makes. There an exact name decides first, then the longest matching
 * "prefix.*" wildcard, then a bare "*", and only ServiceContextPermissions can be added.
 */
package javax.tv.service.selection;

import static org.junit.jupiter.api.Assertions.*;

import java.security.PermissionCollection;
import javax.tv.media.MediaSelectPermission;
import org.bluray.net.BDLocator;
import org.junit.jupiter.api.Test;

class ServiceContextPermissionTest {
    static ServiceContextPermission perm(String name, String actions) {
        return new ServiceContextPermission(name, actions);
    }

    @Test
    void permissionImpliesByNameAndActions() {
        // "*" actions imply "own" but not the reverse, and a name of "*" covers any name.
        assertTrue(perm("access", "*").implies(perm("access", "own")));
        assertFalse(perm("access", "own").implies(perm("access", "*")));
        assertTrue(perm("*", "*").implies(perm("getServiceContentHandlers", "*")));
        // A permission of another class is not implied, even with the same name and actions.
        assertFalse(perm("access", "*").implies(new SelectPermission("access", "*")));
        // "mine" is read as "own", so the two permissions are equal and both report "own".
        assertEquals(perm("access", "own"), perm("access", "mine"));
        assertEquals("own", perm("access", "mine").getActions());
        assertNotEquals(perm("access", "own"), perm("access", "*"));
    }

    @Test
    void collectionLooksUpExactNameThenLongestWildcard() {
        PermissionCollection pc = perm("a", "own").newPermissionCollection();
        // An empty collection grants nothing.
        assertFalse(pc.implies(perm("a.b.c", "own")));
        pc.add(perm("a.*", "*"));
        // a.* with "*" covers a.b.c for either action.
        assertTrue(pc.implies(perm("a.b.c", "*")));
        // the longest wildcard decides, even where a shorter one would grant
        pc.add(perm("a.b.*", "own"));
        assertTrue(pc.implies(perm("a.b.c", "own")));
        // a.b.* is longer than a.*, so it alone decides a.b.c: "own" passes and "*" fails,
        // although a.* would grant it.
        assertFalse(pc.implies(perm("a.b.c", "*")));
        // an exact entry decides before any wildcard
        pc.add(perm("a.x", "own"));
        // The exact a.x entry grants only "own"; a.y has no exact entry and falls to a.*.
        assertFalse(pc.implies(perm("a.x", "*")));
        assertTrue(pc.implies(perm("a.y", "*")));
        assertFalse(pc.implies(new SelectPermission("a.y", "*")));
        // Adding a permission of another class throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> pc.add(new SelectPermission("a", "*")));
        // a bare "*" is looked up last, for a name with or without dots
        assertFalse(pc.implies(perm("getServiceContentHandlers", "own")));
        // The bare "*" entry grants "own" to a name no other entry matches. b.c with "*" still
        // fails because this entry grants only "own".
        pc.add(perm("*", "own"));
        assertTrue(pc.implies(perm("getServiceContentHandlers", "own")));
        assertFalse(pc.implies(perm("b.c", "*")));
    }

    @Test
    void javaTvPermissionsImplyByLocatorAndActions() throws Exception {
        BDLocator title = new BDLocator("bd://1");
        // A name of "*" with "*" actions covers a permission for a specific locator.
        assertTrue(new SelectPermission("*", "*").implies(new SelectPermission(title, "own")));
        // A locator and its string form name the same thing.
        assertTrue(new SelectPermission(title, "own").implies(new SelectPermission("bd://1", "own")));
        assertFalse(new SelectPermission(title, "own").implies(new SelectPermission(title, "*")));
        assertFalse(new SelectPermission(title, "*").implies(new SelectPermission("bd://2", "own")));
        // The hashes agree for the locator given as an object or as a string, here with actions
        // "x" and "own".
        assertEquals(new SelectPermission(title, "x").hashCode(), new SelectPermission("bd://1", "own").hashCode());
        // A null locator stands for any locator, so it implies one locator but not the reverse.
        MediaSelectPermission any = new MediaSelectPermission(null);
        MediaSelectPermission one = new MediaSelectPermission(title);
        assertTrue(any.implies(one));
        assertFalse(one.implies(any));
        assertEquals(one, new MediaSelectPermission(new BDLocator("bd://1")));
        // A media select permission carries no actions.
        assertEquals("", one.getActions());
        // A permission of another class is not implied, even for the same locator.
        assertFalse(one.implies(new javax.tv.service.ReadPermission(title)));
    }
}
