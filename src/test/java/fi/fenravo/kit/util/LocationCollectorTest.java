/*
 * Follows location opt-in through Engine and LocationCollector, using Robolectric's
 * LocationManager shadow. With permissions granted and OPT_LOCATION opted in, a simulated GPS fix
 * should make Ratas be asked with latitude and longitude, and change Engine's adkv. After the
 * opt-out the adkv changes again, and later fixes no longer replace the stored location. awaitAdKV
 * polls until Engine.getAdKV() equals the expected string.
 */
package fi.fenravo.kit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import fi.fenravo.kit.analytics.Engine;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LocationCollectorTest {

    /**
     * Starts the shared local server once before any test, so the Ratas requests made during the
     * test get an answer.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    /**
     * While the user allows location, a new location asks Ratas again with it; after the opt-out
     * Ratas is asked with the location opt-out and new locations are no longer taken.
     */
    @Test
    public void locationOptInSendsLocationsToRatasUntilOptOut() throws Exception {
        // Both location permissions are granted before the opt-in. The collector is expected to
        // start out not opted in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(LocationCollector.instance().isOptedIn());
        Engine.optIn(Engine.OptOption.OPT_LOCATION);
        assertTrue(LocationCollector.instance().isOptedIn());

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        shadowOf(manager).simulateLocation(location);
        assertTrue(awaitAdKV("user=anonymous;device=none;ad=none;optout=;geo=yes"));
        // The query should carry the coordinates exactly as set on the fix, 60.17 and 24.94.
        assertTrue(StandIn.server().getRequests().contains("GET /ratas/-/-?lat=60.17&long=24.94"));

        Engine.optOut(Engine.OptOption.OPT_LOCATION);
        assertFalse(LocationCollector.instance().isOptedIn());
        assertTrue(awaitAdKV("user=anonymous;device=none;ad=none;optout=loc1"));
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(61.5);
        later.setLongitude(23.8);
        shadowOf(manager).simulateLocation(later);
        // The later fix at 61.5, 23.8 is not taken, so the collector still reports the first
        // latitude. A delta of 0 requires an exact match.
        assertEquals(60.17, LocationCollector.instance().getLocation().getLatitude(), 0);
    }

    private static boolean awaitAdKV(String adkv) throws InterruptedException {
        return StandIn.await(() -> {
            // Idling the main looper on each poll lets callbacks posted there update Engine's adkv
            // before it is compared.
            shadowOf(Looper.getMainLooper()).idle();
            return adkv.equals(Engine.getAdKV());
        });
    }
}
