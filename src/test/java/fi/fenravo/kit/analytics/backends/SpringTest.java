/*
 * Sends views through Spring.sendData while the local server from StandIn.server() is running. It
 * checks three things: the GET requests under /spring/, the referers the server recorded, and the
 * visitor values stored in the default shared preferences. Each appearing view should give exactly
 * one request, with a cp and url built from its section names. The ignored view, the disappearing
 * view and the "--" section should send nothing.
 */
package fi.fenravo.kit.analytics.backends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fi.fenravo.kit.analytics.ActionRef;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView.ViewEventType;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SectionView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.StandIn;

/** Spring from spring.properties, called as the Engine calls its backends. */
@RunWith(RobolectricTestRunner.class)
public class SpringTest {

    @Test
    public void viewsBecomeGetsWithTheirCpUrlAndReferer() throws Exception {
        StandInServer server = StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        Spring spring = new Spring();
        spring.initialize(app);
        Event[] events = {
            new ArticleView("Otsikko", "art-1", null, ActionRef.getInstance(ActionRef.StandardActionRef.Click), 0,
                    ViewEventType.Appear, "Koti Mää-Åland", "Sub Osa"),
            new SectionView(null, null, null, false, 0, ViewEventType.Appear, "Urheilu"),
            new OtherContentView("Asetukset", null, null),
            // Not sent: disappearing views, views that ignore Spring and an empty cp.
            new SectionView(null, null, null, false, 0, ViewEventType.Disappear, "Urheilu"),
            new SectionView(null, null, null, false, 0, ViewEventType.Appear, "--"),
        };
        // The ignored view is sent before the other events, so any request made for it would show
        // up at the head of the asserted list.
        SectionView ignored = new SectionView(null, null, null, false, 0, ViewEventType.Appear, "Urheilu");
        ignored.setIgnoreSpring(true);
        spring.sendData(app, ignored, "", Engine.LoginType.LOGIN_TYPE_NONE, true, null);
        for (Event event : events) spring.sendData(app, event, "", Engine.LoginType.LOGIN_TYPE_NONE, true, null);

        // The server also receives other requests, so only those starting with GET /spring/ are
        // compared. From "Koti Mää-Åland" the cp is koti_maaaland. The url is URL-encoded,
        // lowercased and has its spaces removed. The article's ?ref=click is encoded twice, as
        // %253F. The OtherContentView's url is the site root.
        assertEquals(List.of(
                "GET /spring/j0=,,,;+,,cp=koti_maaaland+url=http%3A%2F%2Fnorvotia.example%2Fkotim%C3%A4%C3%A4-%C3%A5land%2Fsubosa%2Fartikkeli%2Fart-1%253Fref%253Dclick;;;;",
                "GET /spring/j0=,,,;+,,cp=urheilu+url=http%3A%2F%2Fnorvotia.example%2Furheilu;;;;",
                "GET /spring/j0=,,,;+,,cp=other+url=http%3A%2F%2Fnorvotia.example%2F;;;;"),
                server.getRequests().stream().filter(request -> request.startsWith("GET /spring/")).collect(Collectors.toList()));
        // The referers keep the names with their original case, spaces and letters, unlike the url
        // parameter above. The article referer ends with the unencoded ?ref=click.
        assertEquals(List.of("http://norvotia.example/Koti Mää-Åland/Sub Osa/artikkeli/art-1?ref=click",
                "http://norvotia.example/Urheilu", "http://norvotia.example/"), server.getSpringReferers());

        // The visitor cookies are kept in the preferences and go with the next requests (i00 counts them).
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // For v1st only its presence is checked. srp is expected to equal the cp of the last
        // request sent, which is the OtherContentView's "other".
        assertNotNull(prefs.getString("v1st", null));
        assertEquals("other", prefs.getString("srp", null));
        assertEquals("3", prefs.getString("i00", null));
    }
}
