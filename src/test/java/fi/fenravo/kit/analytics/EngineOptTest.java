/*
 * Checks that Engine.optOut and optIn store the sendingEnabled, locationEnabled and
 * deviceIdEnabled flags in the default shared preferences, report each change to SAC as an opt-out
 * or opt-in event with a target, and update the adkv. It also checks that edits made to those
 * preferences outside the Engine are followed the same way. sacEvents uses the seen counter so
 * each check sees only messages that are new since the previous check. awaitAdKV idles the main
 * looper until the adkv has the expected ending.
 */
package fi.fenravo.kit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.JsonObject;

import fi.fenravo.kit.analytics.events.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.StandIn;

/**
 * One test: the Engine keeps the preferences of the Application it was started with, the one of the
 * first test in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineOptTest {

    private StandInServer server;
    /**
     * The number of SAC messages already returned by sacEvents; each call advances it to the
     * current total.
     */
    private int seen;

    /** The SAC events that arrived since the last call, each as "type target" or its url. */
    private List<String> sacEvents(int count) throws Exception {
        // Waits for at least count new messages. Any extra messages are returned too, so the list
        // equality also catches unexpected events.
        assertTrue(StandIn.await(() -> server.getSacMessages().size() >= seen + count));
        List<String> events = new ArrayList<String>();
        for (JsonObject message : server.getSacMessages().subList(seen, server.getSacMessages().size())) {
            JsonObject event = message.getAsJsonArray("events").get(0).getAsJsonObject();
            // Click events carry a url, while setting events are shown as type and target, for
            // example "opt-out location".
            events.add(event.has("url") ? event.get("url").getAsString()
                    : event.get("type").getAsString() + " " + event.get("target").getAsString());
        }
        seen = server.getSacMessages().size();
        return events;
    }

    private void awaitAdKV(String end) throws Exception {
        assertTrue(StandIn.await(() -> {
            // Idling lets main-looper work run between polls so a new adkv can arrive.
            shadowOf(Looper.getMainLooper()).idle();
            return Engine.getAdKV() != null && Engine.getAdKV().endsWith(end);
        }));
    }

    @Test
    public void optOutAndInStoreTheirPreferenceReportItAndFollowOutsideChanges() throws Exception {
        server = StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        // OPT_ALL sets all three flags to false and reports three events, in the order deviceid,
        // location, all.
        Engine.optOut(Engine.OptOption.OPT_ALL);
        assertFalse(prefs.getBoolean("sendingEnabled", true));
        assertFalse(prefs.getBoolean("locationEnabled", true));
        assertFalse(prefs.getBoolean("deviceIdEnabled", true));
        // Sending is now off, so this WebView is dropped. The next check receives exactly the
        // three opt-out events and no url.
        Engine.send(new WebView("http://norvotia.example/dropped"), true);
        assertEquals(Arrays.asList("opt-out deviceid", "opt-out location", "opt-out all"), sacEvents(3));
        awaitAdKV(";device=none;ad=none;optout=loc1,bt");

        Engine.optIn(Engine.OptOption.OPT_ALL);
        assertTrue(prefs.getBoolean("sendingEnabled", false));
        assertTrue(prefs.getBoolean("locationEnabled", false));
        assertTrue(prefs.getBoolean("deviceIdEnabled", false));
        // Opting back in reports in the reverse order of the opt-out: all, location, deviceid.
        assertEquals(Arrays.asList("opt-in all", "opt-in location", "opt-in deviceid"), sacEvents(3));
        awaitAdKV(";device=known;ad=known;optout=");

        // Preferences changed from outside the Engine are followed.
        prefs.edit().putBoolean("deviceIdEnabled", false).commit();
        // A direct commit to deviceIdEnabled causes the same report as Engine.optOut would, with
        // no Engine call in between.
        assertEquals(Arrays.asList("opt-out deviceid"), sacEvents(1));
        awaitAdKV(";device=none;ad=none;optout=bt");
        prefs.edit().putBoolean("sendingEnabled", false).commit();
        // Sent while sendingEnabled is false, so it is dropped. The following check lists only the
        // two setting events and not this url.
        Engine.send(new WebView("http://norvotia.example/dropped"), true);
        prefs.edit().putBoolean("sendingEnabled", true).commit();
        assertEquals(Arrays.asList("opt-out all", "opt-in all"), sacEvents(2));
        Engine.send(new WebView("http://norvotia.example/sent"), true);
        assertEquals(Arrays.asList("http://norvotia.example/sent"), sacEvents(1));

        // Cleared preferences name no key to their listeners.
        prefs.edit().clear().commit();
        // After clear, the listener gets no key to act on, and sending still works: this url is
        // delivered.
        Engine.send(new WebView("http://norvotia.example/after-clear"), true);
        assertEquals(Arrays.asList("http://norvotia.example/after-clear"), sacEvents(1));
    }
}
