/*
 * Tests FenravoKit's startup with a plain Application. getInstance fails before init, and init
 * sets the context at once. The callback given to init fires after the advertising id has been
 * read. A second init, after ad tracking is limited, leaves the id null.
 */
package fi.fenravo.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.StandIn;

/** A plain Application, so that the test is the caller that starts the kit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenravoKitTest {

    @Test
    public void initGivesTheInstanceAndThenTheAdvertisingId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            FenravoKit.getInstance();
            fail("getInstance before init");
        } catch (InitializationException expected) {
        }
        // Counts callback runs, so the second init can wait for a count of 2 rather than reuse the
        // first signal.
        AtomicInteger called = new AtomicInteger();
        FenravoKit.init(app, called::incrementAndGet);
        assertSame(app, FenravoKit.getInstance().getContext());
        // Each poll idles the main looper so work posted there, such as the callback, can run.
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return called.get() == 1;
        }));
        // Compares with the id that AdvertisingIdClient gives directly.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), FenravoKit.getInstance().getAdvertisingId());

        // With ad tracking limited there is no advertising id.
        app.getSharedPreferences("advertising_id", 0).edit().putBoolean("limit_ad_tracking", true).commit();
        // init runs again so the id is read anew under the changed setting.
        FenravoKit.init(app, called::incrementAndGet);
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return called.get() == 2;
        }));
        assertNull(FenravoKit.getInstance().getAdvertisingId());
    }
}
