/*
 * Runs CheckForAppUpdateTask against the version.properties file served at CONFIG's URL. Before
 * each run it sets the app's installed versionName, then reads back the AlertDialog the task
 * shows. The check helper builds a fresh activity and runs the task with a callback that counts
 * finished checks. It waits until either that count rises or a new dialog appears, and returns
 * null when no dialog appeared. Across installed versions the tests cover forced, recommended,
 * once-only and no-update outcomes.
 */
package fi.fenravo.kit.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CheckForAppUpdateTaskTest {

    /**
     * The message and labels given here are expected only in the once-only dialog for the latest
     * version. The forced and recommended dialogs show texts of their own.
     */
    private static final AppUpdateConfig CONFIG = new AppUpdateConfig(
            "http://127.0.0.1:8642/files/version.properties", "Update", "A new version is out.", "Update", "Later");

    private Activity activity;
    /**
     * The task's completion callback raises this count. JUnit creates a new instance for each
     * test, so the count starts at zero in every test.
     */
    private int checksDone;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    /** Runs the check with the app at the given version; the dialog it shows, or null. */
    private AlertDialog check(String versionName) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The versionName is set on the package info of fi.norvotia before the task runs, so the
        // task reads the version under test.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("fi.norvotia").versionName = versionName;
        // ShadowDialog keeps the latest dialog across checks. Comparing by identity with the
        // dialog from before the run tells whether this run showed a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        int done = checksDone;
        new CheckForAppUpdateTask(activity, () -> checksDone++).execute(CONFIG);
        // The main looper is idled on every poll so that work the task posts to the main thread
        // runs while the test waits.
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return checksDone > done || ShadowDialog.getLatestDialog() != before;
        }));
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown == before ? null : (AlertDialog) shown;
    }

    /** A version below the minimum must be updated: no way on, and the button opens the store. */
    @Test
    public void forcedUpdateOpensTheStore() throws Exception {
        AlertDialog dialog = check("0.9");
        assertEquals("This version no longer works. Please update.", shadowOf(dialog).getMessage());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=fi.norvotia", store.getDataString());
        // The forced path finishes the activity without calling the completion callback, so
        // checksDone stays at 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, checksDone);
    }

    /**
     * A recommended update and a newer latest version offer a way on, the latter only once; with
     * the latest version the check is simply done. Versions of more parts than the file's compare
     * too.
     */
    @Test
    public void recommendedAndOnceOnlyUpdatesCanBeDeclined() throws Exception {
        assertEquals("An important update is available.", shadowOf(check("1.0.0.1")).getMessage());
        // At 1.2 the recommended dialog is shown again, this time to be declined.
        AlertDialog dialog = check("1.2");
        assertEquals("An important update is available.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining counts as a finished check and leaves the activity running.
        assertEquals(1, checksDone);
        assertFalse(activity.isFinishing());

        dialog = check("1.7");
        assertEquals("A new version is out.", shadowOf(dialog).getMessage());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // A second check at 1.7 shows nothing but still counts as done, so the once-only offer is
        // remembered between checks.
        assertNull(check("1.7"));
        assertEquals(2, checksDone);
        // At 2.0 no dialog appears and the callback still runs, which makes three finished checks.
        assertNull(check("2.0"));
        assertEquals(3, checksDone);
    }
}
