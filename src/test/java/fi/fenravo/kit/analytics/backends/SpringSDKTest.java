/*
 * Checks that SpringSDK, once initialized with the Robolectric application, turns events sent
 * through sendData into commits that SpringMobile records. Only the launch and views that appear
 * and do not ignore Spring should produce a commit. The test then reads the "ac" value of each
 * commit in order and compares the list.
 */
package fi.fenravo.kit.analytics.backends;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import de.ixravan.mobile.SpringMobile;

import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AppEvent;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView.ViewEventType;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SectionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SpringSDK from spring-sdk.properties, called as the Engine calls its backends. */
@RunWith(RobolectricTestRunner.class)
public class SpringSDKTest {

    @Test
    public void launchAndAppearingViewsAreCommitted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpringSDK spring = new SpringSDK();
        spring.initialize(app);
        // This view is built before the array so that setIgnoreSpring(true) can be applied. It is
        // an appearing section view, so ignoring Spring is the only thing that keeps it from being
        // committed.
        SectionView ignored = new SectionView(null, null, null, false, 0, ViewEventType.Appear, "Urheilu");
        ignored.setIgnoreSpring(true);
        Event[] events = {
            new AppEvent(AppEvent.AppEventType.Launch),
            new ArticleView("Otsikko", "art-1", null, null, 0, ViewEventType.Appear, "Koti & Mää/Åland", "Sub"),
            new SectionView(null, null, null, false, 0, ViewEventType.Appear, "Urheilu", "Hiihto"),
            new SectionView(null, null, null, false, 0, ViewEventType.Appear, "  "),
            new OtherContentView("Asetukset", null, null),
            // Not committed: other app events, disappearing views and views that ignore Spring.
            new AppEvent(AppEvent.AppEventType.Close),
            new SectionView(null, null, null, false, 0, ViewEventType.Disappear, "Urheilu"),
            ignored,
        };
        // Every event goes through sendData with the same arguments, in array order, so the commit
        // order follows the order of the events that are committed.
        for (Event event : events) spring.sendData(app, event, "", Engine.LoginType.LOGIN_TYPE_NONE, true, null);

        List<Object> committed = new ArrayList<Object>();
        for (Map<String, Object> commit : SpringMobile.getCommits()) committed.add(commit.get("ac"));
        // Eight events should give five commits. The "Koti & Mää/Åland" article is expected as
        // koti-maa-aland, with only its first section name kept. "Urheilu", "Hiihto" is expected
        // as urheilu. The blank "  " section and the OtherContentView both expect "other".
        assertEquals(List.of("spring.STARTED", "koti-maa-aland", "urheilu", "other", "other"), committed);
    }
}
