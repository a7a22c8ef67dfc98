/*
 * Checks how Engine and RatasConnector ask Ratas on the local server. It covers the adkv value
 * Engine keeps after start-up, after device id opt-in and opt-out, and after a shogun id is set,
 * plus a direct RatasConnector.update call with a location and a listener. awaitAdKV polls the
 * main looper until Engine.getAdKV() matches. last() reads the newest request the server recorded,
 * so the assertions rely on requests reaching the server in the order they are made.
 */
package fi.fenravo.kit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import fi.fenravo.kit.analytics.Engine;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RatasConnectorTest {

    /**
     * This is the same port the server from startServer listens on, and update builds its request
     * paths under /ratas/.
     */
    private static final String URL = "http://127.0.0.1:8642/ratas/";

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    static boolean awaitAdKV(String adkv) throws InterruptedException {
        return StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return adkv.equals(Engine.getAdKV());
        });
    }

    /**
     * The app asks Ratas at its start, again for a shogun id and on each device id opt-in or out;
     * the id cookies go only while the user allows them. The engine keeps the adkv answer.
     */
    @Test
    public void engineAsksRatasForItsUserAndDevice() throws Exception {
        // The current adkv is passed as the assertion message, so a failure shows the last value
        // seen. Right after start-up the value already carries optout=loc1, with no device known.
        assertTrue(Engine.getAdKV(), awaitAdKV("user=anonymous;device=none;ad=none;optout=loc1"));
        // The ANDROID_ID is set before the opt-in, and the opt-in is then expected to turn both
        // device and ad to known.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        Engine.optIn(Engine.OptOption.OPT_DEVICE_ID);
        assertTrue(Engine.getAdKV(), awaitAdKV("user=anonymous;device=known;ad=known;optout=loc1"));
        // The shogun id is expected to replace anonymous as the user value, while the device
        // values stay as they are.
        Engine.setShogunIdMD5("5f4dcc3b");
        assertTrue(Engine.getAdKV(), awaitAdKV("user=5f4dcc3b;device=known;ad=known;optout=loc1"));
        Engine.optOut(Engine.OptOption.OPT_DEVICE_ID);
        // Opting out sets device and ad back to none and adds bt to the optout list, while the
        // shogun id stays.
        assertTrue(Engine.getAdKV(), awaitAdKV("user=5f4dcc3b;device=none;ad=none;optout=loc1,bt"));
    }

    /** A location goes as a query; every pair goes to the listener; the request repeats each 2 h. */
    @Test
    public void locationQueryListenerAndRefresh() throws Exception {
        Map<String, String> pairs = new HashMap<String, String>();
        Location location = new Location("gps");
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        // Called with id 77aa, null as its third argument and a location. The listener stores each
        // key and value it receives in pairs.
        RatasConnector.update(URL, "77aa", null, location, (key, value) -> pairs.put(key, value));
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !pairs.isEmpty();
        }));
        // A single pair, adkv, is expected. The request path puts the id after shogun and sends
        // the coordinates as the query.
        assertEquals("{adkv=user=77aa;device=none;ad=none;optout=;geo=yes}", pairs.toString());
        String request = "GET /ratas/shogun/77aa?lat=60.17&long=24.94";
        assertEquals(request, last());
        pairs.clear();
        // Moving the main looper's clock forward two hours fires the scheduled repeat, so the same
        // request is sent again without another update call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !pairs.isEmpty();
        }));
        assertEquals(request, last());
    }

    private static String last() throws Exception {
        List<String> requests = StandIn.server().getRequests();
        // This throws if the server has recorded no request yet.
        return requests.get(requests.size() - 1);
    }
}
