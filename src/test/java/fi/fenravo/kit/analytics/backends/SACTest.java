/*
 * Checks the messages the SAC backend posts when events go through Engine.send. Each mapped event
 * type yields one message with a shared envelope and its own event fields. A post that fails is
 * kept in the SACCacheHelper cache and sent right after the next message, then deleted. Cached
 * rows older than 48 hours are not returned. server() starts one server lazily for the class, and
 * the cache test replaces it with a new server on the same port.
 */
package fi.fenravo.kit.analytics.backends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.fenravo.kit.FenravoKit;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AdView;
import fi.fenravo.kit.analytics.events.AppEvent;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView.ViewEventType;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.GTMCustomEvent;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SearchView;
import fi.fenravo.kit.analytics.events.SectionView;
import fi.fenravo.kit.analytics.events.SettingChangedEvent;
import fi.fenravo.kit.analytics.events.SocialEvent;
import fi.fenravo.kit.analytics.events.WebView;
import fi.fenravo.kit.util.SACCacheHelper;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.StandIn;

/** SAC as the app registers it, events through Engine.send. */
@RunWith(RobolectricTestRunner.class)
public class SACTest {

    /** The stand-in server; the cache test replaces it. */
    private static StandInServer server;

    /**
     * Lazily starts the shared server. Once the failed-post test has assigned a new one, later
     * calls return that instead.
     */
    private static synchronized StandInServer server() throws Exception {
        if (server == null) server = StandIn.server();
        return server;
    }

    /**
     * Reads url from each message's first event, so it only works when every message on the server
     * is a click event with a url.
     */
    private static List<String> urls(StandInServer server) {
        List<String> urls = new ArrayList<String>();
        for (JsonObject message : server.getSacMessages()) {
            urls.add(message.getAsJsonArray("events").get(0).getAsJsonObject().get("url").getAsString());
        }
        return urls;
    }

    @Test
    public void eachMappedEventTypeBecomesOneMessage() throws Exception {
        int before = server().getSacMessages().size();
        FenravoKit kit = FenravoKit.getInstance();
        // The test waits here because the advertising id must already be known to appear as the
        // second entry of ids.
        assertTrue(StandIn.await(() -> kit.getAdvertisingId() != null));
        AdView.AdInfo ad = new AdView.AdInfo();
        ad.width = 300;
        ad.height = 250;
        ad.campaignId = "camp-1";
        ad.creativeVersionId = "crea-1";
        ad.testGroup = "b";
        AdView.AdItem item = new AdView.AdItem();
        item.shopId = "shop-1";
        item.sku = "sku-1";
        item.category = "Kengät";
        ad.items.add(item);
        // Each case pairs an event with the expected JSON of its first event, compared after cha,
        // session_id and ts are removed. Null categories are left out. For example, a 300x250
        // AdInfo gives size '300x250', while an empty AdInfo gives '0x0'.
        Object[][] cases = {
            {new ArticleView("Otsikko", "art-1", null, null, 5000, ViewEventType.Disappear, "Uutiset", "Kotimaa"),
                "{type:'content',time:5000,cat:['Uutiset','Kotimaa'],cid:'art-1'}"},
            {new SectionView(null, null, null, true, 3000, ViewEventType.Disappear, "Etusivu"), "{type:'fro',time:3000}"},
            {new SectionView(null, null, null, false, 2000, ViewEventType.Disappear, "Urheilu"),
                "{type:'content',time:2000,cat:['Urheilu']}"},
            {new OtherContentView(1000, ViewEventType.Disappear, "Asetukset"), "{type:'content',time:1000,cat:['Asetukset']}"},
            {new AdView(ad, "ad-1", "Mainos", null, null, 700, ViewEventType.Disappear, "Uutiset"),
                "{type:'ad_view',time:700,cat:['Uutiset'],cid:'ad-1',ad:{camp:'camp-1',crea:'crea-1',size:'300x250',ab:'b',"
                        + "items:[{shop:'shop-1',cat:['Kengät'],sku:'sku-1',clicked:false}]}}"},
            {new AdView(new AdView.AdInfo(), null, "Mainos", null, null, 0, ViewEventType.Click),
                "{type:'ad_click',ad:{size:'0x0'}}"},
            {new SocialEvent("art-2", SocialEvent.SocialEventAction.Share, SocialEvent.SocialEventNetwork.Twitter, "Uutiset"),
                "{type:'social',action:'share',network:'twitter',cat:['Uutiset'],cid:'art-2'}"},
            {new SocialEvent("art-3", SocialEvent.SocialEventAction.Like, SocialEvent.SocialEventNetwork.Other),
                "{type:'social',action:'like',network:'other',cid:'art-3'}"},
            {new SearchView("hiihto", "Urheilu"), "{type:'search',terms:'hiihto',cat:['Urheilu']}"},
            {new SearchView("vaalit", null), "{type:'search',terms:'vaalit'}"},
            {new WebView("http://norvotia.example/linkki"), "{type:'click',url:'http://norvotia.example/linkki'}"},
            {new AppEvent(AppEvent.AppEventType.Deactivation), "{type:'app_deactivation'}"},
            {new SettingChangedEvent("opt-out", "location"), "{type:'opt-out',target:'location'}"},
        };
        // In a zone where it is now 14 o'clock, the timestamps show the afternoon hour.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 14 minus the current UTC hour. For example, at 9 UTC the zone is +5 and
        // local time is 14:xx; at 23 UTC it is -9. If the run crosses an hour, the hour becomes
        // 15, which the timestamp pattern still allows.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // Appearing views, appearing ads and events SAC does not map send nothing.
        Engine.send(new ArticleView("Otsikko", "art-1", null, null, 0, ViewEventType.Appear, "Uutiset"), true);
        Engine.send(new AdView(ad, "ad-1", "Mainos", null, null, "Uutiset"), true);
        Engine.send(new GTMCustomEvent().setCategory("video"), true);
        for (Object[] c : cases) Engine.send((Event) c[0], true);
        // Restores the default zone so other tests do not inherit the shifted one.
        TimeZone.setDefault(zone);

        List<JsonObject> messages = server().getSacMessages();
        assertEquals(cases.length, messages.size() - before);
        JsonObject first = messages.get(before);
        assertEquals(JsonParser.parseString("{lib_ver:'0.8',topic:'sat20-fenravo'}"), first.get("sac"));
        assertEquals(JsonParser.parseString("{sit:'norvotia',id:'norvotia-android',ver:'1.0'}"), first.get("app"));
        assertEquals("mobile", first.getAsJsonObject("device").get("type").getAsString());
        assertEquals("Android", first.getAsJsonObject("device").getAsJsonObject("os").get("name").getAsString());
        assertEquals(false, first.has("user"));
        JsonElement adId = first.getAsJsonArray("ids").get(1);
        assertEquals("AndroidAdvertisingID", adId.getAsJsonObject().get("type").getAsString());
        assertEquals(kit.getAdvertisingId(), adId.getAsJsonObject().get("id").getAsString());
        assertTrue(first.has("sent_ts"));
        // Every message in the run must carry this same session id as the first one.
        JsonElement session = first.getAsJsonArray("events").get(0).getAsJsonObject().get("session_id");
        for (int i = 0; i < cases.length; i++) {
            JsonObject event = messages.get(before + i).getAsJsonArray("events").get(0).getAsJsonObject();
            assertEquals("app", event.remove("cha").getAsString());
            assertEquals(session, event.remove("session_id"));
            // ts must show a date, an hour from 14 up, seconds with three decimals and a numeric
            // zone offset.
            assertTrue(event.remove("ts").getAsString().matches("\\d{4}-\\d\\d-\\d\\d (1[4-9]|2\\d):\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));
            // The case's JSON text is used as the failure message, so a mismatch shows which case
            // failed.
            assertEquals((String) cases[i][1], JsonParser.parseString((String) cases[i][1]), event);
        }
    }

    @Test
    public void aFailedPostIsKeptAndSentOnTheNextCallThenDeleted() throws Exception {
        // With the server stopped, the synchronous send's post fails and the message is kept in
        // the cache instead.
        server().stop();
        Engine.send(new WebView("http://norvotia.example/kept"), true);
        // The new server listens on the same port with the push secret, so the Engine's next post
        // reaches it.
        server = new StandInServer(StandInServer.PORT, StandIn.PUSH_SECRET);
        Engine.send(new WebView("http://norvotia.example/next"), true);
        // The new message is posted first, then the cached one. After that the cached copy is
        // deleted, so the next send adds only "last".
        assertEquals(List.of("http://norvotia.example/next", "http://norvotia.example/kept"), urls(server));
        Engine.send(new WebView("http://norvotia.example/last"), true);
        assertEquals(List.of("http://norvotia.example/next", "http://norvotia.example/kept", "http://norvotia.example/last"),
                urls(server));
    }

    @Test
    public void cachedMessagesOlderThan48HoursAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One hour in milliseconds, as a long so that age * hour cannot overflow int.
        long hour = 60 * 60 * 1000L;
        SACCacheHelper cache = new SACCacheHelper(app);
        // Rows are inserted directly to set their timestamps 49 and 47 hours in the past, which
        // addMessage does not allow.
        for (long age : new long[]{49, 47}) {
            ContentValues row = new ContentValues();
            row.put("message_id", (int) age);
            row.put("message", "{\"age\":" + age + "}");
            row.put("timestamp", System.currentTimeMillis() - age * hour);
            cache.getWritableDatabase().insert("sac_messages", null, row);
        }
        // Stored through addMessage with the current time, so it counts as fresh.
        cache.addMessage(new JSONObject().put("age", 0));
        List<String> kept = new ArrayList<String>();
        // Deleting works in a locale of other digits too.
        Locale locale = Locale.getDefault();
        // In this locale, digits formatted with the default locale are Arabic-Indic, and the ids
        // passed to deleteMessage must still match the stored rows.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        // A fresh helper returns only the 47-hour and new messages, in that order, and each is
        // deleted as it is read.
        for (Pair<Integer, JSONObject> message : new SACCacheHelper(app).getMessages()) {
            kept.add(message.second.toString());
            cache.deleteMessage(message.first);
        }
        Locale.setDefault(locale);
        assertEquals(List.of("{\"age\":47}", "{\"age\":0}"), kept);
        // The second read returns nothing: both returned messages were deleted, and the 49-hour
        // row is not returned either.
        assertEquals(0, cache.getMessages().size());
    }
}
