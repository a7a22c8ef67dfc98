/*
 * Checks that AdtechAdProvider.init reads its settings from assets/adtech.properties and that
 * generateAdtechBannerView builds banners whose scale, alias and extra key-values follow those
 * settings and the Engine's state. A loaded banner is also checked to grow, to call its listeners,
 * and to have its view reach SAC as an ad_view. Each test calls init first, with either the
 * application context or a ContextWrapper whose getResources returns resources built by Assets,
 * and then builds banners in a Robolectric activity. A single server, started before the class,
 * collects the SAC messages that adViewEvent searches.
 */
package fi.fenravo.kit.ads.adtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.LinearLayout;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.adtech.mobilesdk.publisher.view.internal.AdView;
import com.google.gson.JsonObject;

import fi.fenravo.kit.FenravoKit;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.util.ResizeAnimation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testsupport.Assets;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdtechAdProviderTest {

    /**
     * Holds every setting init requires, one key=value per line, each with a single '='.
     * initFailsForEachMissingSetting depends on this line order, and aliasFollowsTheLookupOrder
     * appends its alias lines to this text.
     */
    private static final String SETTINGS = "app.name=N\ndomain=d\nnetwork.id=1\nsubnetwork.id=2\n"
            + "default.section=muut\nad.original.width=300\nad.max.scale.ratio=1.5\n";

    /**
     * Shared by all tests in the class and never restarted. SAC messages from earlier tests
     * therefore stay in it, and adViewEvent searches all of them.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.server();
    }

    /**
     * A banner loaded in a screen grows to its height, tells its listeners of success, expand and
     * close, and its view time reaches SAC as an ad_view when it leaves the screen.
     */
    @Test
    public void bannerGrowsAndItsViewReachesSac() throws Exception {
        // init must run before generateAdtechBannerView. The application context reads the app's
        // own adtech.properties, and the test expects that file to map "top" with section Uutiset
        // to the alias norvotia_top.
        AdtechAdProvider.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout slot = new LinearLayout(activity);
        activity.setContentView(slot);
        // Collects the listener calls in the order they happen, so the final string checks both
        // which callbacks fired and their sequence.
        List<String> told = new ArrayList<String>();
        // The two listeners at the end of the argument list feed told: the first receives expand
        // and close, the second success and failure.
        AdtechBannerEventView view = AdtechAdProvider.generateAdtechBannerView(activity, "top", 300, 250, 0,
                "article-1", "Uutiset", null, null, true, false, false, false, 0, 0, 0, 0, null, null,
                new AdViewExpandedListener() {
                    @Override
                    public void onAdViewExpanded() {
                        told.add("expanded");
                    }

                    @Override
                    public void onAdViewClosed() {
                        told.add("closed");
                    }
                }, new AdViewResultListener() {
                    @Override
                    public void onSuccess(AdtechBannerView adBanner) {
                        told.add("success");
                    }

                    @Override
                    public void onFailure(AdtechBannerView adBanner) {
                        told.add("failure");
                    }
                });
        assertEquals("norvotia_top", view.getAdtechBannerView().getAdConfiguration().getAlias());
        // 300 dp wide at density 1 on a 320 px screen with 20 dp margins: scaled to 280 px
        assertEquals(280f / 300, view.getScaleX(), 0.001);
        slot.addView(view);
        // load starts a ResizeAnimation. Idling the main looper for one second lets it finish,
        // after which the layout params hold the full 300x250.
        view.load();
        assertTrue(view.getAnimation() instanceof ResizeAnimation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(250, view.getLayoutParams().height);

        // The ad SDK reports each refresh of the same ad as another success.
        AdtechBannerViewCallback callback = ReflectionHelpers.getField(view.getAdtechBannerView(), "viewCallback");
        // The callback is read by reflection and called directly to act as the SDK's report of a
        // refresh. The expected list holds success twice, so every report reaches the listener,
        // not only the first.
        callback.onAdSuccess();
        // The SDK's AdView is the banner's first child. The expand and close calls on its callback
        // are what reach AdViewExpandedListener.
        AdView ad = (AdView) view.getAdtechBannerView().getChildAt(0);
        ad.getAdViewCallback().adViewDidExpand(ad);
        ad.getAdViewCallback().adViewDidClose(ad);
        assertEquals("[success, success, expanded, closed]", told.toString());

        // The banner is drawn once before it is removed from the slot; only after this
        // draw-then-remove sequence does the test wait for an ad_view.
        view.draw(new Canvas(Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888)));
        slot.removeView(view);
        // await keeps polling, and each poll rescans every SAC message because the event is posted
        // asynchronously.
        assertTrue(StandIn.await(() -> adViewEvent() != null));
        assertEquals("article-1", adViewEvent().get("cid").getAsString());
        assertEquals("300x250", adViewEvent().getAsJsonObject("ad").get("size").getAsString());
    }

    /**
     * A banner's configuration has the adkv from Ratas, the caller's key-values and tags, the app
     * version, the advertising id only while the user allows it, and section and weather keys.
     */
    @Test
    public void bannerConfigurationHasItsKeyValues() throws Exception {
        AdtechAdProvider.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FenravoKit kit = FenravoKit.getInstance();
        // Idles the main looper until Ratas has delivered an adkv and the kit has an advertising
        // id, because both appear in the expected key-values.
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Engine.getAdKV() != null && kit.getAdvertisingId() != null;
        }));
        HashMap<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("beacon", "b-1");
        keyValues.put("color", "red");
        AdtechBannerEventView view = AdtechAdProvider.generateAdtechBannerView(activity, "top", 300, 250, 0,
                "c1", "Uutiset", "Kotimaa", null, false, false, false, true, 0, 0, 12, 1, keyValues,
                new String[] {"t1", "t2"}, null);
        // Worked values: section Uutiset with subsection Kotimaa gives is_uutiset=[kotimaa]. The
        // two numbers before keyValues, 12 and 1, give temp=[4] and weather=[aurinko]. sno is the
        // advertising id.
        assertEquals("{beacon=[b-1], user=[anonymous], device=[none], ad=[none], optout=[loc1], color=[red], "
                + "tag=[t1, t2], appv=[1.0], sno=[" + kit.getAdvertisingId() + "], "
                + "is_uutiset=[kotimaa], temp=[4], weather=[aurinko]}",
                view.getAdtechBannerView().getAdConfiguration().getExtraKeyValueParams().toString());

        // After the device-id opt-out, the second banner's key-values end without sno. Jääkiekko
        // appears as the ASCII jaakiekko, and -25 and 99 give temp=[0] with no weather key.
        Engine.optOut(Engine.OptOption.OPT_DEVICE_ID);
        view = AdtechAdProvider.generateAdtechBannerView(activity, "top", 300, 250, 0, "c1", "Urheilu",
                "Liiga", "Jääkiekko", false, false, false, true, 0, 0, -25, 99, null, (AdViewExpandedListener) null);
        String params = view.getAdtechBannerView().getAdConfiguration().getExtraKeyValueParams().toString();
        assertTrue(params, params.endsWith("appv=[1.0], is_urheilu_liiga=[jaakiekko], temp=[0]}"));
    }

    /** The alias is looked up by section and subsection, subsection, department, section, muut. */
    @Test
    public void aliasFollowsTheLookupOrder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Resources resources = Assets.with(app, "adtech.properties", SETTINGS + "top_uutiset_kotimaa=a1\n"
                + "top_kotimaa=a2\ntop_jaakiekko=a3\ntop_uutiset=a4\ntop_muut=a5\ntop_kotiasuminen=a6\n");
        // The override makes init read the test's own adtech.properties through Assets instead of
        // the app's.
        AdtechAdProvider.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row is section, subsection, department and expected alias. For example,
        // Urheilu/Kotimaa/Jääkiekko finds no top_urheilu_kotimaa, so top_kotimaa (a2) wins over
        // the department key. "Koti & Asuminen" resolves to top_kotiasuminen.
        String[][] placements = {{"Uutiset", "Kotimaa", null, "a1"}, {"Urheilu", "Kotimaa", "Jääkiekko", "a2"},
                {"Urheilu", "Liiga", "Jääkiekko", "a3"}, {"Uutiset", "Ulkomaat", null, "a4"},
                {"Viihde", null, null, "a5"}, {"Koti & Asuminen", null, null, "a6"}};
        for (String[] p : placements) {
            AdtechBannerEventView view = AdtechAdProvider.generateAdtechBannerView(activity, "top", 300, 250, 0,
                    "c1", p[0], p[1], p[2], false, false, false, false, 0, 0, 0, 0, null);
            assertEquals(p[3], view.getAdtechBannerView().getAdConfiguration().getAlias());
        }
        // No key starting with bottom_ exists, not even bottom_muut, so the call returns null
        // instead of a banner.
        assertNull(AdtechAdProvider.generateAdtechBannerView(activity, "bottom", 300, 250, 0, "c1", "Uutiset",
                null, null, false, false, false, false, 0, 0, 0, 0, null));
    }

    /** init fails, naming it, for each missing setting, and for a missing file. */
    @Test
    public void initFailsForEachMissingSetting() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The text grows by one setting per round, starting empty, so each round's file lacks
        // exactly the current key and every key after it. init must therefore name the first
        // missing key in SETTINGS order.
        String text = "";
        for (String line : SETTINGS.split("\n")) {
            String key = line.substring(0, line.indexOf('='));
            Resources resources = Assets.with(app, "adtech.properties", text);
            try {
                AdtechAdProvider.init(new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return resources;
                    }
                });
                fail(key);
            } catch (Exception e) {
                assertEquals(key + " not set in assets/adtech.properties", e.getMessage());
            }
            // The line is appended only after the failing attempt, so the next round's file
            // includes this key.
            text += line + "\n";
        }
        try {
            // The two-argument init reads the named asset. When that asset is absent, the message
            // still names assets/adtech.properties.
            AdtechAdProvider.init(app, "no-such.properties");
            fail();
        } catch (Exception e) {
            assertEquals("Could not read assets/adtech.properties", e.getMessage());
        }
    }

    /**
     * Returns the first ad_view event among all messages, looking only at each message's first
     * event, or null while none has arrived.
     */
    private static JsonObject adViewEvent() {
        for (JsonObject message : server.getSacMessages()) {
            JsonObject event = message.getAsJsonArray("events").get(0).getAsJsonObject();
            if (event.get("type").getAsString().equals("ad_view")) return event;
        }
        return null;
    }
}
