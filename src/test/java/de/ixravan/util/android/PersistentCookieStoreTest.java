/*
 * Robolectric tests that PersistentCookieStore keeps cookies in a directory. A second store on the
 * same directory must read back every field the first one wrote. clearExpired must drop only
 * cookies past the given date and report whether it removed any. clear must leave nothing for a
 * new store to read. TemporaryFolder gives each test its own directory.
 */
package de.ixravan.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * All test cookies share a domain and path, so only name and expiry tell them apart.
     */
    private static BasicClientCookie cookie(String name, Date expiry) {
        BasicClientCookie cookie = new BasicClientCookie(name, name + "-value");
        cookie.setDomain("norvotia.fi");
        cookie.setPath("/news");
        cookie.setExpiryDate(expiry);
        return cookie;
    }

    @Test
    public void cookiesAreKeptInTheFolder() throws Exception {
        // The test never creates this subdirectory, so the store must cope with a directory that
        // does not exist yet.
        File dir = new File(folder.getRoot(), "cookies");
        BasicClientCookie added = cookie("session", new Date(4102444800000L));
        added.setSecure(true);
        added.setVersion(1);
        new PersistentCookieStore(dir).addCookie(added);

        List<Cookie> read = new PersistentCookieStore(dir).getCookies();

        assertEquals(1, read.size());
        Cookie cookie = read.get(0);
        assertEquals("session", cookie.getName());
        assertEquals("session-value", cookie.getValue());
        assertEquals("norvotia.fi", cookie.getDomain());
        assertEquals("/news", cookie.getPath());
        assertEquals(added.getExpiryDate(), cookie.getExpiryDate());
        assertTrue(cookie.isSecure());
        assertEquals(1, cookie.getVersion());
    }

    @Test
    public void clearExpiredRemovesOnlyExpiredAndClearEmptiesTheFile() throws Exception {
        File dir = folder.getRoot();
        PersistentCookieStore store = new PersistentCookieStore(dir);
        Date now = new Date();
        store.addCookie(cookie("old", new Date(now.getTime() - 2000)));
        store.addCookie(cookie("older", new Date(now.getTime() - 3000)));
        store.addCookie(cookie("lasting", new Date(now.getTime() + 60000)));
        store.addCookie(cookie("session", null));

        // Two cookies are past now: the first call removes them and returns true, and the second
        // finds none and returns false. The session cookie without an expiry stays.
        assertTrue(store.clearExpired(now));
        assertFalse(store.clearExpired(now));
        List<Cookie> kept = new PersistentCookieStore(dir).getCookies();
        assertEquals(2, kept.size());
        // Survivors come back in the order they were added.
        assertEquals("lasting", kept.get(0).getName());
        assertEquals("session", kept.get(1).getName());

        store.clear();
        assertTrue(new PersistentCookieStore(dir).getCookies().isEmpty());
    }
}
