/*
 * Runs MainActivity under Robolectric and reads the event types that reach the server as SAC
 * messages. It follows a start, a trip to the background and back, a back-out and a new start, and
 * checks the ten event types in order. It also checks the front page's time and the app's sit
 * value, and waits for a push request whose path holds a token.
 */
package fi.norvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.GTMCustomEvent;
import fi.norvotia.activities.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {

    /**
     * Only the first event of each message is read, so a message carrying several events adds one
     * type to the list.
     */
    private static List<String> eventTypes(StandInServer server) {
        return server.getSacMessages().stream()
                .map(message -> message.getAsJsonArray("events").get(0).getAsJsonObject().get("type").getAsString())
                .collect(Collectors.toList());
    }

    /**
     * The screen goes to the background and comes back, then the user backs out of it; starting the
     * app again is a launch and an activation again.
     */
    @Test
    public void theAppReportsItsLifeAndTheMainScreenToTheCollectorAndPingsThePushServer() throws Exception {
        StandInServer server = StandIn.server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.await(() -> eventTypes(server).contains("app_activation")));
        assertEquals("app_launch", eventTypes(server).get(0));
        assertTrue(StandIn.await(() -> server.getRequests().stream().anyMatch(r -> r.contains(" /push/apids/token-"))));

        // Waiting just over a second lets the front page's time reach at least 1, which is
        // asserted at the end.
        Thread.sleep(1100);
        main.pause().stop().restart().resume();
        // The view shown again has reached the backends before the user leaves it.
        Engine.send(new GTMCustomEvent(), true);
        // Calling finish before pause, stop and destroy acts as the user backing out, which is
        // expected to produce app_close after app_deactivation.
        main.get().finish();
        main.pause().stop().destroy();
        // A new activity built after the destroy is expected to count as a new launch and
        // activation.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.await(() -> eventTypes(server).size() == 10));
        assertEquals(List.of("app_launch", "app_activation", "fro", "app_deactivation", "app_activation", "fro",
                "app_deactivation", "app_close", "app_launch", "app_activation"), eventTypes(server));
        // Message index 2 is the first fro event, coming right after app_launch and
        // app_activation.
        JsonObject frontPage = server.getSacMessages().get(2).getAsJsonArray("events").get(0).getAsJsonObject();
        assertTrue(frontPage.get("time").getAsInt() >= 1);
        assertEquals("norvotia", server.getSacMessages().get(0).getAsJsonObject("app").get("sit").getAsString());
    }
}
