package fi.fenravo.kit.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Application helpers shared by the kit and the app.
 */
public class AppUtils {

    private static final String LOG_TAG = "AppUtils";

    /**
     * Blocking lookup of the advertising id; call it off the main thread. Returns null when the
     * id can't be read or the user has limited ad tracking.
     */
    public static String getAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // An id is returned only when the user allows ad tracking.
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            // Any failure of the lookup is logged and reported as null rather than thrown.
            Log.e(LOG_TAG, "Cannot read advertising id", e);
            return null;
        }
    }

    /**
     * The user agent that the analytics requests carry, for the given application name.
     */
    public static String constructAnalyticsUserAgent(Context context, String appName) {
        // Sets the agent first, then returns the value just stored.
        RatasConnector.setAnalyticsUserAgent(context, appName);
        return RatasConnector.getAnalyticsUserAgent();
    }

    /**
     * Opens the store listing of the given package, in the store app or else in the browser.
     */
    public static void launchMarketForApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Required to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent and flags are retried with the web address; a second failure
            // propagates to the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
