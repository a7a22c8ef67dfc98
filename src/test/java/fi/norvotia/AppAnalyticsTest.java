package fi.norvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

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

    private static List<String> eventTypes(StandInServer server) {
        return server.getSacMessages().stream()
                .map(message -> message.getAsJsonArray("events").get(0).getAsJsonObject().get("type").getAsString())
                .collect(Collectors.toList());
    }

    @Test
    public void theAppReportsItsLifeAndTheMainScreenToTheCollectorAndPingsThePushServer() throws Exception {
        StandInServer server = StandIn.server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.await(() -> eventTypes(server).contains("app_activation")));
        assertEquals("app_launch", eventTypes(server).get(0));
        assertTrue(StandIn.await(() -> server.getRequests().stream().anyMatch(r -> r.contains(" /push/apids/token-"))));

        Thread.sleep(1100);
        main.pause().stop().destroy();
        assertTrue(StandIn.await(() -> eventTypes(server).contains("app_close")));
        assertEquals(List.of("app_launch", "app_activation", "fro", "app_deactivation", "app_close"), eventTypes(server));
        JsonObject frontPage = server.getSacMessages().get(2).getAsJsonArray("events").get(0).getAsJsonObject();
        assertTrue(frontPage.get("time").getAsInt() >= 1);
        assertEquals("norvotia", server.getSacMessages().get(0).getAsJsonObject("app").get("sit").getAsString());
    }
}
