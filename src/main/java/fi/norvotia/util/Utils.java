/*
 * Helpers that check whether a package is installed and open the app named by IS_PACKAGE_NAME.
 * When that app has no launch intent, they open its store listing through AppUtils instead.
 */
package fi.norvotia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import fi.fenravo.kit.util.AppUtils;

public class Utils {

    private static final String IS_PACKAGE_NAME = "fi.iltasanomat";

    /**
     * NameNotFoundException is how the package manager reports an absent package, so it maps to
     * false rather than propagating.
     */
    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the other app at its launcher activity, or opens its store listing when it has none.
     */
    public static void openISApp(Context context) {
        // getLaunchIntentForPackage gives null when the package is missing or has no launcher
        // activity. Both cases go to the store.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(IS_PACKAGE_NAME);
        if (intent == null) {
            launchMarketForApp(context, IS_PACKAGE_NAME);
            return;
        }
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchMarketForApp(Context context, String packageName) {
        AppUtils.launchMarketForApp(context, packageName);
    }
}
