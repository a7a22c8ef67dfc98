/*
 * Robolectric test that SPNS.getInstance migrates settings kept in an older layout. The test
 * writes a marshalled Bundle to push.prefs holding quiet time, tags and a Parcelable builder, and
 * puts obsolete keys into the SDK's shared preferences. After getInstance, the quiet time, tags
 * and builder class must be readable through SPNSPreferences and SPNS. The file must also be
 * deleted and the obsolete keys removed.
 */
package com.zallavex.spns.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPNSPreferencesTest {

    /** A builder as the old SDK stored it: a Parcelable in the preferences bundle. */
    public static class OldStyleBuilder extends BasicPushNotificationBuilder implements Parcelable {
        public static final Creator<OldStyleBuilder> CREATOR = null;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }
    }

    /**
     * Epoch millis for today at the given clock time. Seconds and milliseconds keep their current
     * values, so only hour and minute carry meaning.
     */
    private static long todayAt(int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis();
    }

    @Test
    public void oldParcelFileAndObsoleteKeysAreMigrated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle old = new Bundle();
        old.putBoolean("quietTimeEnabled", true);
        old.putLong("quietStartTime", todayAt(22, 30));
        old.putLong("quietEndTime", todayAt(6, 15));
        old.putStringArray("tags", new String[] {"news", "sport"});
        old.putParcelable("notificationBuilder", new OldStyleBuilder());
        // The file holds the Bundle's raw parcel bytes as produced by writeToParcel, not a
        // serialized object.
        Parcel parcel = Parcel.obtain();
        old.writeToParcel(parcel, 0);
        try (FileOutputStream out = app.openFileOutput("push.prefs", Context.MODE_PRIVATE)) {
            out.write(parcel.marshall());
        }
        parcel.recycle();
        SharedPreferences stored = app.getSharedPreferences("SPNS client SDK for Android", Context.MODE_PRIVATE);
        stored.edit().putBoolean("vibrate", true).putString("senderIds", "1").putString("quietTimeZone", "UTC").commit();

        // Everything below checks state after getInstance returns, so the migration must be done
        // by then.
        SPNS spns = SPNS.getInstance(app);

        SPNSPreferences preferences = ((SPNSEngine) spns).getPreferences();
        // 22:30 to 06:15 spans midnight; only the clock times, not the day, must survive the
        // migration.
        assertEquals(new SPNSQuietTime(new SPNSClockTime(22, 30), new SPNSClockTime(6, 15)), preferences.getQuietTime());
        assertEquals(new HashSet<>(Arrays.asList("news", "sport")), spns.getTags());
        assertEquals(OldStyleBuilder.class, preferences.getPushNotificationBuilder());
        assertFalse(new File(app.getFilesDir(), "push.prefs").exists());
        assertFalse(stored.contains("vibrate") || stored.contains("senderIds") || stored.contains("quietTimeZone"));
    }
}
