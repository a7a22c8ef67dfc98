/*
 * Calls the ComScore backend directly, with initialize followed by sendData for each event as the
 * Engine does, then checks the calls recorded by the com.comscore.analytics.comScore class on the
 * test classpath. Of the seven events, only the launch and the appearing article and section add
 * to the recorded list, which has five calls in all.
 */
package fi.fenravo.kit.analytics.backends;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.comscore.analytics.comScore;

import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AppEvent;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView.ViewEventType;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SectionView;
import fi.fenravo.kit.analytics.events.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ComScore, called as the Engine calls its backends. */
@RunWith(RobolectricTestRunner.class)
public class ComScoreTest {

    @Test
    public void launchStartsAndAppearingArticlesAndSectionsAreViews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComScore comScore = new ComScore();
        comScore.initialize(app);
        Event[] events = {
            new AppEvent(AppEvent.AppEventType.Launch),
            new ArticleView("Otsikko", "art-1", null, null, 0, ViewEventType.Appear, "Uutiset"),
            new SectionView(null, null, null, false, 0, ViewEventType.Appear, "Uutiset"),
            // Nothing else is reported.
            new AppEvent(AppEvent.AppEventType.Activation),
            new ArticleView("Otsikko", "art-1", null, null, 0, ViewEventType.Disappear, "Uutiset"),
            new OtherContentView("Asetukset", null, null),
            new WebView("http://norvotia.example/"),
        };
        // Every event is sent with the same arguments: an empty login, LOGIN_TYPE_NONE, device id
        // opted in, and no shogun id.
        for (Event event : events) comScore.sendData(app, event, "", Engine.LoginType.LOGIN_TYPE_NONE, true, null);
        // The recorded list covers initialize and all sends together. Its two view entries come
        // from the appearing ArticleView and SectionView, and start is recorded once.
        assertEquals(List.of("setAppContext", "setAppName", "start", "view", "view"),
                com.comscore.analytics.comScore.getCalls());
        assertEquals("Norvotia", com.comscore.analytics.comScore.getAppName());
    }
}
