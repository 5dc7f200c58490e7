package org.bluray.net;

import static org.junit.jupiter.api.Assertions.*;

import org.davic.net.InvalidLocatorException;
import org.junit.jupiter.api.Test;

class BDLocatorTest {
    static final String DISC = "0123456789abcdef0123456789ABCDEF";

    @Test
    void parsesLocatorAndRefusesMalformedOnes() throws Exception {
        // The URL holds the disc id, title 0x1f in hex, playlist 12 in five digits, play item 3,
        // and two tags joined by "&".
        String url = "bd://" + DISC + ".1f.PLAYLIST:00012.ITEM:3.A1:2&P:1";
        BDLocator loc = new BDLocator(url);
        assertEquals(url, loc.toExternalForm());
        assertEquals(url, loc.toString());
        assertEquals(DISC, loc.getDiscId());
        assertEquals(0x1f, loc.getTitleNumber());
        assertEquals(12, loc.getPlayListId());
        assertEquals(3, loc.getPlayItemId());
        assertArrayEquals(new String[] {"A1:2", "P:1"}, loc.getComponentTags());
        // For a JAR locator, the path after the id comes back as its segments.
        assertEquals("a/b.txt", new BDLocator("bd://1.JAR:00007/a/b.txt").getPathSegments());

        for (String bad : new String[] {"http://1.PLAYLIST:00001", "bd://1.PLAYLIST:0001",
                "bd://1.PLAYLIST:00001.ITEM:1.X1:2", "bd://3e8", "bd://SOUND:800"}) {
            // Passing the string as the message makes a case that does not throw name itself.
            assertThrows(InvalidLocatorException.class, () -> new BDLocator(bad), bad);
        }
        // These argument combinations are refused when the locator is built.
        assertThrows(InvalidLocatorException.class, () -> new BDLocator(null, 1, 1, 1, 1, null));
        assertThrows(InvalidLocatorException.class, () -> new BDLocator(null, 1, 2, 3));
    }

    @Test
    void builtLocatorsRoundTrip() throws Exception {
        // Covers tags, a null disc id, the three- and four-argument forms, and a sound locator
        // whose other ids are -1.
        BDLocator[] built = {
            new BDLocator(DISC, 0x1f, 12, 3, -1, new String[] {"V1:1", "P:2"}),
            new BDLocator(null, 3, 1999, -1, 7, null),
            new BDLocator(DISC, 65535, 4),
            new BDLocator(DISC, 1, 5, -1),
            new BDLocator(null, -1, -1, 10),
        };
        for (BDLocator loc : built) {
            BDLocator parsed = new BDLocator(loc.toExternalForm());
            assertEquals(loc, parsed, loc.toExternalForm());
            assertEquals(loc.hashCode(), parsed.hashCode());
        }
        // Sound id 10 is written as two hex digits.
        assertEquals("bd://SOUND:0a", built[4].toExternalForm());
        assertNotEquals(built[0], built[1]);
    }

    @Test
    void componentTagsAreNormalisedInEqualsAndHashCode() throws Exception {
        // Tag order and leading zeros differ, yet the locators are equal with equal hashes; a
        // different tag value breaks equality.
        BDLocator a = new BDLocator("bd://1.PLAYLIST:00001.ITEM:0.P:07&A1:2");
        BDLocator b = new BDLocator("bd://1.PLAYLIST:00001.ITEM:0.A1:2&P:7");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new BDLocator("bd://1.PLAYLIST:00001.ITEM:0.A1:2&P:8"));
        // a repeated kind of tag cannot be normalised: such locators equal nothing else
        String twice = "bd://1.PLAYLIST:00001.ITEM:0.A1:2&A1:3";
        assertNotEquals(new BDLocator(twice), new BDLocator(twice));
    }
}
