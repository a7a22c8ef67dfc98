/*
 * Checks that links delivered as a browser would deliver them reach DeepLinkActivity, which
 * finishes at once and starts MainActivity with extras read from the link. The open helper does
 * the routing, finishing and target checks shared by every case, so each test only inspects the
 * started intent's extras: a referrer marker, site and section names, a fallback address, or an
 * article id with a launch flag. An unrecognised link still opens the main screen, but without the
 * referrer marker or an article id.
 */
package fi.norvotia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /** Delivers the link as a browser would, to the activity the manifest names, and gives what it started. */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the intent against the manifest's filters, so asserting the
        // resolved class proves the manifest routes the scheme, which building DeepLinkActivity
        // directly would skip.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkActivity.class.getName(), target.activityInfo.name);
        Activity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // The activity must already be finishing once setup returns, so it hands over during its
        // own creation and never stays on screen.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theFrontPageLinkOpensTheMainScreen() {
        Intent started = open("norvotia:///etusivu");
        assertEquals("deeplink", started.getStringExtra("ref"));
        assertNull(started.getStringExtra("section"));
        assertNull(started.getStringExtra("article_id_to_launch"));
    }

    @Test
    public void sectionLinksCarryTheirSiteAndSection() {
        // With two path segments, the first maps to the site value and the second is passed as the
        // section.
        Intent twoSegments = open("norvotia://section/itviikko/uutiset");
        assertEquals("it-viikko", twoSegments.getStringExtra("site"));
        assertEquals("uutiset", twoSegments.getStringExtra("section"));
        assertEquals("deeplink", twoSegments.getStringExtra("ref"));

        Intent section = open("norvotia://section/talous");
        assertEquals("talous", section.getStringExtra("section"));
        assertEquals("http://www.business-news.example/talous", section.getStringExtra("fallback_url"));

        // A single segment that names a main section is sent as main_section rather than as
        // section.
        assertEquals("digitoday", open("norvotia://section/digitoday").getStringExtra("main_section"));
        assertEquals("it-viikko", open("norvotia://section/itviikko").getStringExtra("main_section"));
    }

    @Test
    public void anArticleLinkOpensTheArticle() {
        Intent started = open("norvotia://article/123");
        assertEquals("123", started.getStringExtra("article_id_to_launch"));
        assertTrue(started.getBooleanExtra("launch_article_with_id", false));
        assertEquals("deeplink", started.getStringExtra("ref"));
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the article opens on a fresh task instead of
        // above screens already open.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aLinkItCantReadStillOpensTheMainScreen() {
        Intent started = open("norvotia://unknown/place");
        assertFalse(started.hasExtra("ref"));
        assertNull(started.getStringExtra("article_id_to_launch"));
    }
}
