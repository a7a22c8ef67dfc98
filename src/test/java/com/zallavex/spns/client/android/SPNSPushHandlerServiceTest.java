/*
 * Robolectric tests that push messages become notifications. deliver() builds a RECEIVE intent
 * shaped like a cloud-messaging delivery, resolves the service the manifest registers for it and
 * runs one start. posted() reads what the shadow NotificationManager holds, counting across all
 * deliveries in a test. The tests check the title, the decoded text and the launch intent's
 * extras. They also check that quiet time and the builder setting decide whether a message is
 * posted at all.
 */
package com.zallavex.spns.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPNSPushHandlerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message as the cloud-messaging service does, to the service the manifest names. */
    private void deliver(String alert, String... extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        intent.putExtra("from", "100200300400").putExtra("alert", alert);
        // extras are read as key, value pairs, so callers pass an even count. An odd count reads
        // past the end.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Resolving through the package manager exercises the manifest entry rather than a
        // hard-coded class.
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // create() then startCommand() runs onCreate and onStartCommand once, with flags 0 and
        // start id 1.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushMessageBecomesNotification() throws Exception {
        // Text and extras arrive percent-encoded and must come out decoded: Big%20news%21 becomes
        // Big news! and news%2F42 becomes news/42.
        deliver("Big%20news%21", "article", "news%2F42");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Norvotia", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Big news!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("fi.norvotia.activities.MainActivity", launch.getComponent().getClassName());
        assertEquals("Big news!", launch.getStringExtra(BasicPushNotificationBuilder.LAUNCH_INTENT_FIELD_MESSAGE_TEXT));
        assertEquals("news/42",
                launch.getBundleExtra(BasicPushNotificationBuilder.LAUNCH_INTENT_FIELD_EXTRA_DATA).getString("article"));
    }

    @Test
    public void quietTimeAndBuilderDecideWhatIsPosted() throws Exception {
        SPNS spns = SPNS.getInstance(app);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window runs from the previous hour at :00 to the next hour at :59, wrapping with mod
        // 24. At 00:10 it is 23:00 to 01:59, so now always falls inside.
        spns.enableQuietTime(new SPNSQuietTime(new SPNSClockTime((hour + 23) % 24, 0), new SPNSClockTime((hour + 1) % 24, 59)));
        deliver("one");
        // Passing null must leave quiet time on, which is why message two is also held back and
        // the count stays 0.
        spns.enableQuietTime(null);
        deliver("two");
        assertEquals(0, posted().size());

        // Only disableQuietTime ends the window, so message three is the first posted.
        spns.disableQuietTime();
        deliver("three");
        assertEquals(1, posted().size());

        // A null builder posts nothing: message four leaves the count at 1.
        spns.setNotificationBuilder(null);
        deliver("four");
        assertEquals(1, posted().size());

        // An abstract class is no usable builder: the basic one is used.
        spns.setNotificationBuilder(CustomPushNotificationBuilder.class);
        deliver("five");
        assertEquals(2, posted().size());
    }
}
