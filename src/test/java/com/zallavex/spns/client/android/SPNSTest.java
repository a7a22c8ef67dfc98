/*
 * Robolectric tests of the push client against the HTTP server from StandIn.server(). They cover
 * configuration checks in getInstance, the ping's scheme, and how pings and registration commits
 * map to requests. Outcome captures a task listener's callback, and its await() idles the main
 * looper until the callback fires. commit() and ping() reach the listener overloads through the
 * implementation classes. lastRequest() gives the newest request as "METHOD path", and
 * server.getRegistrations() maps each registration id to its tags.
 */
package com.zallavex.spns.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.Assets;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SPNSTest {

    private StandInServer server;
    private Application app;
    private SPNS spns;

    /** What a task reported to its listener. */
    private static class Outcome extends SPNSTaskListener {
        Object result;
        Throwable failure;
        /**
         * Set by either callback, so await() ends on success or failure alike.
         */
        boolean done;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(Throwable cause) {
            failure = cause;
            done = true;
        }

        /**
         * Each poll idles the main looper so work posted there can run before done is checked.
         * Returns this so callers can chain .result or .failure.
         */
        Outcome await() throws InterruptedException {
            assertTrue(StandIn.await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return done;
            }));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        spns = SPNS.getInstance(app);
    }

    private static Set<String> tags(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    /** commit(listener) is not on the public editor interface. */
    private static Outcome commit(SPNSRegistrationEditor editor) throws InterruptedException {
        Outcome outcome = new Outcome();
        ((SPNSRegistrationEditorImplementation) editor).commit(outcome);
        return outcome.await();
    }

    /** ping() with a listener, to know when it is done. */
    private Outcome ping() throws InterruptedException {
        Outcome outcome = new Outcome();
        ((SPNSEngine) spns).ping(outcome);
        return outcome.await();
    }

    private String lastRequest() {
        List<String> requests = server.getRequests();
        // Needs at least one recorded request; with none, get(-1) throws
        // IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void getInstanceNeedsAContextWithSettings() throws Exception {
        try {
            SPNS.getInstance(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The wrapper's assets come from the system resources, so no settings file is found.
        // Returning itself from getApplicationContext stops getInstance reaching the app's own
        // assets that way.
        Context noSettings = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        try {
            SPNS.getInstance(noSettings);
            fail();
        } catch (SPNSConfigurationException expected) {
        }
    }

    /** Without a pingUrl setting, the ping that carries the device token goes over HTTPS. */
    @Test
    public void thePingsOwnAddressIsHttps() throws Exception {
        // Settings with a sender and a secret but no pingUrl, so the default address is used.
        Resources resources = Assets.with(app, "spns.properties", "gcmSender=1\nspnsSecret=s\n");
        Context settings = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return resources.getAssets();
            }
        };
        // getBaseUri is checked directly; no request is sent.
        assertEquals("https", new SPNSPingApiCall(settings, new SPNSPreferences(settings)).getBaseUri().getScheme());
    }

    @Test
    public void pingUnregistersSyncsPingsOrWaits() throws Exception {
        // The first ping, with push never enabled, sends a DELETE for its id and returns that id.
        String id = (String) ping().result;
        assertEquals("DELETE /push/apids/" + Uri.encode(id), lastRequest());

        commit(spns.editRegistration().enablePush().setTags(tags("news")));
        assertEquals("PUT /push/apids/" + Uri.encode(id), lastRequest());
        assertEquals(tags("news"), server.getRegistrations().get(id));

        // Right after a sync the ping sends nothing: the request count before and after must
        // match.
        int sent = server.getRequests().size();
        ping();
        assertEquals(sent, server.getRequests().size());

        // Once 60 minutes of looper time pass, the ping is due again and goes out as a GET.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertNull(ping().failure);
        assertEquals("GET /ping/apids/" + Uri.encode(id), lastRequest());
    }

    @Test
    public void newRegistrationIdSyncsAndUnregistersTheOldOne() throws Exception {
        String oldId = (String) commit(spns.editRegistration().enablePush().setTags(tags("news"))).result;
        // The cloud-messaging stand-in issues a new token once its instance id is gone.
        app.getSharedPreferences("com.google.android.gms.iid.stub", Context.MODE_PRIVATE).edit().clear().commit();

        // The ping notices the new token, registers it with the old tags and deletes the old
        // registration.
        String newId = (String) ping().result;

        assertNotEquals(oldId, newId);
        assertEquals(tags("news"), server.getRegistrations().get(newId));
        assertFalse(server.getRegistrations().containsKey(oldId));
    }

    @Test
    public void failedCallKeepsDirtyDataAndNextPingSyncs() throws Exception {
        String id = (String) commit(spns.editRegistration().enablePush().setTags(tags("news"))).result;
        // Android grants this normal permission from the manifest at install time.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the commit fails before anything reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Outcome failed = commit(spns.editRegistration().setTags(tags("sport")));

        // The server keeps the old tags, but the local change stays pending for the next sync.
        assertTrue(failed.failure instanceof SPNSCommunicationException);
        assertEquals(tags("news"), server.getRegistrations().get(id));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, this ping sends the pending tags as a full PUT of the
        // registration.
        ping();
        assertEquals("PUT /push/apids/" + Uri.encode(id), lastRequest());
        assertEquals(tags("sport"), server.getRegistrations().get(id));
    }

    @Test
    public void editRegistrationSendsTagCallsOrFullSync() throws Exception {
        String id = (String) commit(spns.editRegistration().enablePush().setTags(tags("news"))).result;
        String path = "/push/apids/" + Uri.encode(id);
        assertEquals(tags("news"), server.getRegistrations().get(id));

        // Adding one tag sends a single tag PUT rather than the whole registration.
        commit(spns.editRegistration().setTags(tags("news", "sport")));
        assertEquals("PUT " + path + "/tags/sport", lastRequest());
        assertEquals(tags("news", "sport"), server.getRegistrations().get(id));

        // Removing one tag sends a single tag DELETE.
        commit(spns.editRegistration().setTags(tags("sport")));
        assertEquals("DELETE " + path + "/tags/news", lastRequest());

        // Replacing both tags with two new ones is sent as one full PUT, and the local tags match
        // the server's.
        commit(spns.editRegistration().setTags(tags("culture", "games")));
        assertEquals("PUT " + path, lastRequest());
        assertEquals(tags("culture", "games"), server.getRegistrations().get(id));
        assertEquals(tags("culture", "games"), spns.getTags());

        // Disabling push deletes the whole registration from the server.
        commit(spns.editRegistration().disablePush());
        assertEquals("DELETE " + path, lastRequest());
        assertFalse(server.getRegistrations().containsKey(id));
    }

    @Test
    public void tokenRefreshPings() throws Exception {
        String id = (String) commit(spns.editRegistration().enablePush()).result;
        // Makes a ping due, since a ping right after a sync sends nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));

        // Starts the service the manifest registers for the token-refresh action, as the platform
        // would.
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(refresh, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(SPNSTokenRefreshListenerService.class), refresh)
                .create().startCommand(0, 1);

        // The refresh leads to the ping GET without a listener to wait on, so the test polls the
        // server's request log for it.
        assertTrue(StandIn.await(() -> server.getRequests().contains("GET /ping/apids/" + Uri.encode(id))));
    }
}
