/*
 * Sends events synchronously through Engine.send and reads the TagManager data-layer pushes they
 * cause, checking how GTM fills page fields for article, section, other and custom events. send
 * merges only the pushes made by one event into a map. assertPage compares key/value pairs from
 * that map, using each key as the failure message. Disappearing views, views with GTM ignored, and
 * ads are checked to push nothing.
 */
package fi.fenravo.kit.analytics.backends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import fi.fenravo.kit.analytics.ActionRef;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AdView;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView.ViewEventType;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.GTMCustomEvent;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SectionView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIn;

/** GTM as the app registers it (gtm-analytics.properties), events through Engine.send. */
@RunWith(RobolectricTestRunner.class)
public class GTMTest {

    /** The data layer's values after the event, or an empty map when it pushed nothing. */
    private static Map<String, Object> send(Event event) throws Exception {
        // Called before each send so that a server from StandIn.server() is running when the
        // Engine's backends post.
        StandIn.server();
        DataLayer dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
        // The push count is taken before the send so that only this event's pushes are merged. A
        // later push of the same key overwrites an earlier one.
        int before = dataLayer.getPushes().size();
        Engine.send(event, true);
        Map<String, Object> state = new HashMap<String, Object>();
        dataLayer.getPushes().subList(before, dataLayer.getPushes().size()).forEach(state::putAll);
        return state;
    }

    /**
     * The arguments alternate key and expected value and must have an even count, or the last key
     * has no value.
     */
    private static void assertPage(Map<String, Object> state, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i], keysAndValues[i + 1], state.get(keysAndValues[i]));
        }
    }

    @Test
    public void anAppearingArticleFillsThePageFields() throws Exception {
        // Worked values: screenName is title - subsection - section, and categoryid is the section
        // lowercased with ä changed to a and spaces and punctuation dropped, giving
        // urheilumakihyppy. pageurl joins domain, section, subsection, artikkeli and the id, with
        // ref set to the custom source.
        Map<String, Object> state = send(new ArticleView("Otsikko", "art-1", 1700000000000L, "Toimittaja",
                new String[]{"vaalit", "talous"}, null, ActionRef.getCustomInstance("push-uutiset"), 0,
                ViewEventType.Appear, "Urheilu & Mäki-hyppy", "Hiihto"));
        assertPage(state, "event", "openScreen", "screenName", "Otsikko - Hiihto - Urheilu & Mäki-hyppy",
                "page.pageinfo.domain", "norvotia.example", "page.pageinfo.orientation", "Portrait",
                "page.pageinfo.pageid", "art-1", "page.pageinfo.pagename", "Otsikko",
                "page.pageinfo.author", "Toimittaja", "page.category.categoryid", "urheilumakihyppy",
                "page.category.fullcategory", "/other/", "page.pageinfo.themetags", "vaalit,talous",
                "page.category.pagetype", "Article", "page.pageinfo.source", "push-uutiset",
                "page.pageinfo.pageurl", "http://norvotia.example/Urheilu & Mäki-hyppy/Hiihto/artikkeli/art-1?ref=push-uutiset",
                "eventCategory", "");
        // The published date stays a long in the data layer rather than becoming a string.
        assertEquals(1700000000000L, state.get("page.pageinfo.publisheddate"));
        assertTrue(((String) state.get("page.pageinfo.useragent")).endsWith("( Norvotia 1.0 )"));
    }

    @Test
    public void otherViewsFollowTheirOwnRules() throws Exception {
        SectionView front = new SectionView(null, ActionRef.getInstance(ActionRef.StandardActionRef.Frontpage), null,
                true, 0, ViewEventType.Appear, "Etusivu");
        // Worked value: the full category "/Koti Mää/" is pushed as "/kotimaa/", lowercased with
        // the space removed and ä changed to a. The Frontpage ref appears only in the url, while
        // source is empty.
        front.setFullCategory("/Koti Mää/");
        assertPage(send(front), "screenName", "Etusivu", "page.pageinfo.pagename", "Etusivu",
                "page.category.categoryid", "etusivu", "page.category.fullcategory", "/kotimaa/",
                "page.category.pagetype", "Frontpage", "page.pageinfo.source", "",
                "page.pageinfo.pageurl", "http://norvotia.example/Etusivu?ref=frontpage");

        SectionView section = new SectionView(null, ActionRef.getInstance(ActionRef.StandardActionRef.Notif), null,
                false, 0, ViewEventType.Appear, "Uutiset", "Kotimaa");
        // A custom title replaces screenName while pagename stays the subsection. With both send
        // flags off, categoryid and fullcategory are pushed as empty strings rather than left out.
        section.setCustomTitle("Oma otsikko");
        section.setSendCategoryId(false);
        section.setSendFullCategory(false);
        assertPage(send(section), "screenName", "Oma otsikko", "page.pageinfo.pagename", "Kotimaa",
                "page.category.categoryid", "", "page.category.fullcategory", "",
                "page.category.pagetype", "Section frontpage", "page.pageinfo.source", "notif");

        OtherContentView other = new OtherContentView("Asetukset", null, ActionRef.getCustomInstance("sectionpage-uutiset"));
        // A page url set on the event is pushed as given instead of being built from domain and
        // sections; screenName is empty for this view.
        other.setPageUrl("http://norvotia.example/asetukset");
        assertPage(send(other), "screenName", "", "page.pageinfo.pagename", "Other",
                "page.category.categoryid", "other", "page.category.fullcategory", "/other/",
                "page.category.pagetype", "Other", "page.pageinfo.source", "sectionpage-uutiset",
                "page.pageinfo.pageurl", "http://norvotia.example/asetukset");

        // Disappearing views, views that ignore GTM and ads push nothing.
        SectionView ignored = new SectionView(null, null, null, false, 0, ViewEventType.Appear, "Uutiset");
        ignored.setIgnoreGTM(true);
        assertEquals(new HashMap<String, Object>(), send(ignored));
        assertEquals(new HashMap<String, Object>(), send(new SectionView(null, null, null, false, 0, ViewEventType.Disappear, "Uutiset")));
        assertEquals(new HashMap<String, Object>(), send(new AdView(new AdView.AdInfo(), "ad-1", "Mainos", null, null, "Uutiset")));
    }

    @Test
    public void aCustomEventPushesItsFields() throws Exception {
        // Without setEvent, the event field defaults to "eventinfo" and an unset label is pushed
        // as an empty string, as the second call shows.
        assertPage(send(new GTMCustomEvent().setEvent("videoEvent").setCategory("video").setAction("play").setLabel("klippi")),
                "event", "videoEvent", "eventCategory", "video", "eventAction", "play", "eventLabel", "klippi",
                "screenName", "", "page.pageinfo.domain", "norvotia.example");
        assertPage(send(new GTMCustomEvent().setCategory("jako").setAction("twitter")),
                "event", "eventinfo", "eventCategory", "jako", "eventAction", "twitter", "eventLabel", "");
    }
}
