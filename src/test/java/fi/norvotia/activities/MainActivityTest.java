/*
 * Drives MainActivity under Robolectric, with the other app either registered through the shadow
 * package manager or absent, and checks which buttons show and what each button or an article
 * intent starts. installOtherApp registers a package whose launcher activity answers
 * MAIN/LAUNCHER, so the activity sees it as installed. checkActivities(true) makes startActivity
 * throw for intents no registered activity answers, which drives the fallback paths. The click
 * helper shows that the activity finishes only some time after starting the new intent, not at
 * once.
 */
package fi.norvotia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import fi.norvotia.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launcher component and the expected store link are both built from this package name.
     */
    private static final String OTHER_APP = "fi.iltasanomat";

    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs the other app with a launcher activity. */
    private static void installOtherApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        // The launcher activity and its MAIN/LAUNCHER filter added next give the package something
        // a launch intent can resolve to; the fallback test expects exactly this component.
        packageManager().installPackage(info);
        ComponentName launcher = new ComponentName(OTHER_APP, OTHER_APP + ".Start");
        packageManager().addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager().addIntentFilterForActivity(launcher, filter);
    }

    private static Activity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Clicks, takes the started intent, then requires the activity to stay open until the main
     * looper's clock advances 500 ms and to be finishing afterwards, so the finish is posted with
     * a delay of more than zero and at most 500 ms.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        return started;
    }

    @Test
    public void withTheOtherAppInstalledItsOpenButtonsShow() {
        installOtherApp();
        Activity activity = start();
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_open_is));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_open_is_digitoday));
        assertEquals(View.GONE, visibility(activity, R.id.button_install_is));
    }

    @Test
    public void buttonsOpenTheOtherAppsSectionsOrItsStoreListingThenFinish() {
        installOtherApp();
        // Each click uses a fresh activity, because the clicked one finishes.
        Intent norvotia = click(start(), R.id.button_open_is);
        assertEquals(Intent.ACTION_VIEW, norvotia.getAction());
        assertEquals("iltasanomat://section/norvotia", norvotia.getDataString());
        assertEquals("iltasanomat://section/digi", click(start(), R.id.button_open_is_digitoday).getDataString());
        assertEquals("market://details?id=fi.iltasanomat", click(start(), R.id.button_install_is).getDataString());
    }

    @Test
    public void aSectionLinkThatNothingOpensFallsBackToTheOtherAppsStart() {
        installOtherApp();
        // Turned on after installing, so the section link, which no registered activity handles,
        // fails and the activity falls back to the other app's launcher component.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent started = click(start(), R.id.button_open_is);
        assertEquals(new ComponentName(OTHER_APP, OTHER_APP + ".Start"), started.getComponent());
    }

    @Test
    public void anArticleOpensInTheOtherAppAndTheScreenFinishes() {
        // Without checkActivities, Robolectric records a started intent whether or not anything
        // handles it, so this case checks only the intent built from the article id.
        Intent intent = MainActivity.getArticleOpeningIntent(RuntimeEnvironment.getApplication(),
                "123", "applink", false, true, null);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("iltasanomat://article/123", started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anArticleThatTheOtherAppCantOpenOpensInTheBrowser() {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        // A fake browser answers http VIEW intents in the default category, so once
        // checkActivities is on, the article's app link fails but its web address resolves.
        packageManager().addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packageManager().addIntentFilterForActivity(browser, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = MainActivity.getArticleOpeningIntent(RuntimeEnvironment.getApplication(),
                "123", "applink", false, true, null);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The web address carries the same article id as the app link.
        assertEquals("http://www.business-news.example/a/123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
