/*
 * Drives Engine.send with its registered SAC and GTM backends, reading results from the server
 * returned by StandIn.server() and from the TagManager data layer. One-argument sends are
 * asynchronous, so the tests wait for them; with true as the second argument, send returns only
 * after the backends have handled the event. The tests cover login and shogun ids reaching SAC and
 * Ratas, and an event queued just as the engine thread goes to sleep. That last test swaps
 * _backends by reflection for a copy with one extra blocking backend and restores the original in
 * finally.
 */
package fi.fenravo.kit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonObject;

import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView.ViewEventType;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.GTMCustomEvent;
import fi.fenravo.kit.analytics.events.WebView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testsupport.StandIn;

/** The app's Engine with the backends it registers (SAC and GTM). */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * The first event of the most recent message; it assumes at least one message has arrived.
     */
    private static JsonObject lastSacEvent(StandInServer server) {
        List<JsonObject> messages = server.getSacMessages();
        return messages.get(messages.size() - 1).getAsJsonArray("events").get(0).getAsJsonObject();
    }

    @Test
    public void eventsReachEveryBackendAsyncAndSynchronously() throws Exception {
        StandInServer server = StandIn.server();
        DataLayer dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
        // The count is taken before the sends because one server holds every message. The Appear
        // and Disappear pair of one article is expected to add exactly one SAC message, while GTM
        // gets a push carrying the page id.
        int before = server.getSacMessages().size();
        Engine.send(new ArticleView("Otsikko", "art-1", null, null, 0, ViewEventType.Appear, "Uutiset"));
        Engine.send(new ArticleView("Otsikko", "art-1", null, null, 4000, ViewEventType.Disappear, "Uutiset"));
        assertTrue(StandIn.await(() -> server.getSacMessages().size() == before + 1
                && dataLayer.getPushes().stream().anyMatch(push -> "art-1".equals(push.get("page.pageinfo.pageid")))));
        assertEquals("art-1", lastSacEvent(server).get("cid").getAsString());

        // Synchronous sends have reached the backends when they return.
        Engine.send(new GTMCustomEvent().setCategory("video").setAction("play"), true);
        Map<String, Object> state = new HashMap<String, Object>();
        // Merging the pushes in order lets later values overwrite earlier ones, so eventCategory
        // holds the latest push's value.
        dataLayer.getPushes().forEach(state::putAll);
        assertEquals("video", state.get("eventCategory"));
        Engine.send(new WebView("http://norvotia.example/web"), true);
        assertEquals("http://norvotia.example/web", lastSacEvent(server).get("url").getAsString());
    }

    @Test
    public void loginAndShogunIdReachTheBackendsAndRatas() throws Exception {
        StandInServer server = StandIn.server();
        // The login reaches SAC MD5-hashed as 32 hex characters, with LOGIN_TYPE_OTHER written as
        // "other".
        Engine.setLogin("reader@norvotia.example", Engine.LoginType.LOGIN_TYPE_OTHER);
        Engine.send(new WebView("http://norvotia.example/login"), true);
        JsonObject login = server.getSacMessages().get(server.getSacMessages().size() - 1)
                .getAsJsonObject("user").getAsJsonObject("login");
        assertEquals("other", login.get("type").getAsString());
        assertEquals(md5("reader@norvotia.example"), login.get("id").getAsString());

        // The shogun id goes to Ratas, whose adkv reaches getAdKV and each listener.
        List<String> heard = new CopyOnWriteArrayList<String>();
        // Each adkv string the Engine hears is added here; CopyOnWriteArrayList keeps the adds
        // from other threads readable while the test scans the list.
        Engine.addListener(heard::add);
        String shogun = md5("shogun-user");
        // The id is passed already hashed and is requested from Ratas as GET /ratas/shogun/<hash>.
        // The resulting adkv starts with user=<hash>;.
        Engine.setShogunIdMD5(shogun);
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return heard.stream().anyMatch(adkv -> adkv.startsWith("user=" + shogun + ";"));
        }));
        assertTrue(server.getRequests().contains("GET /ratas/shogun/" + shogun));
        assertTrue(Engine.getAdKV().startsWith("user=" + shogun + ";"));

        // A shogun id stands for the login in SAC.
        Engine.send(new WebView("http://norvotia.example/shogun"), true);
        JsonObject message = server.getSacMessages().get(server.getSacMessages().size() - 1);
        login = message.getAsJsonObject("user").getAsJsonObject("login");
        assertEquals("shogun", login.get("type").getAsString());
        assertEquals(shogun, login.get("id").getAsString());
        // The same login object is also the first entry of the message's ids array.
        assertEquals(login, message.getAsJsonArray("ids").get(0));
        // Clears the shogun id and login so that later tests in the same JVM send as an anonymous
        // user, since Engine state outlives each test.
        Engine.setShogunIdMD5(null);
        Engine.setLogin("", Engine.LoginType.LOGIN_TYPE_NONE);
    }

    /** An event queued after the engine has drained its queue, but before it sleeps, is still sent. */
    @Test
    public void anEventQueuedAsTheEngineGoesToSleepIsSent() throws Exception {
        StandInServer server = StandIn.server();
        Engine engine = Engine.getInstance();
        // engineRunnable is the object the engine thread must lock before it sleeps. Holding that
        // lock stops the thread between draining its queue and sleeping.
        Object runnable = ReflectionHelpers.getField(engine, "engineRunnable");
        Backend[] backends = ReflectionHelpers.getField(engine, "_backends");
        CountDownLatch handling = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The extra backend signals handling once it is reached and then blocks in sendData until
        // release is counted down. This keeps the engine busy with the first event until the test
        // holds the lock.
        Backend[] held = Arrays.copyOf(backends, backends.length + 1);
        held[backends.length] = new Backend() {
            @Override
            public void initialize(Context context) {
            }

            @Override
            public void sendData(Context context, Event event, String loginId, Engine.LoginType loginType,
                    boolean optedInDeviceId, String shogunIdMD5) throws Exception {
                handling.countDown();
                release.await();
            }
        };
        ReflectionHelpers.setField(engine, "_backends", held);
        try {
            Engine.send(new WebView("http://norvotia.example/first"));
            assertTrue(handling.await(10, TimeUnit.SECONDS));
            // With the lock held, releasing the backend lets the engine finish the first event,
            // find its queue empty and block on the lock. BLOCKED confirms it reached that point,
            // and the second event is queued exactly then.
            synchronized (runnable) {
                release.countDown();
                // Drained, the engine waits for this lock to go to sleep.
                assertTrue(StandIn.await(() -> engine.getState() == Thread.State.BLOCKED));
                Engine.send(new WebView("http://norvotia.example/second"));
            }
            assertTrue(StandIn.await(() -> server.getSacMessages().stream()
                    .anyMatch(message -> message.toString().contains("norvotia.example/second"))));
        } finally {
            // Restores the original array so later tests do not run the blocking backend.
            ReflectionHelpers.setField(engine, "_backends", backends);
        }
    }

    private static String md5(String text) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros, so
        // the hash is always 32 lowercase hex characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
