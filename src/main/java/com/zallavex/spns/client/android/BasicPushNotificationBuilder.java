/*
 * Supplies the concrete details that CustomPushNotificationBuilder assembles into a notification.
 * The title is the app's label and the body is the message's alert text. The status-bar icon is a
 * dedicated drawable, or the launcher icon if that drawable is absent. Sound is on, vibration and
 * lights are off, and no expanded style is used. Tapping the notification opens the app's launcher
 * activity, which receives the message as a data URI plus its alert text and extra key/value pairs
 * as intent extras. The private helpers all rest on one PackageManager lookup of the app's own
 * ApplicationInfo.
 */
package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Map;

public class BasicPushNotificationBuilder extends CustomPushNotificationBuilder
{
    /**
     * Intent extra key under which the launched activity finds the alert text; it is present only
     * when the message has alert text.
     */
    public static final String LAUNCH_INTENT_FIELD_MESSAGE_TEXT = "com.zallavex.spns.client.android.alert";

    /**
     * Intent extra key holding a Bundle of the message's extra data as string pairs; absent when
     * that map is empty.
     */
    public static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = "com.zallavex.spns.client.android.extra";

    /**
     * Drawable name looked up in the app's own package; shipping a resource with this name
     * replaces the launcher icon in the status bar.
     */
    protected static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

    @Override
    protected CharSequence getTitle(final Context context, final SPNSMessage message)
    {
        return getApplicationLabel(context);
    }

    @Override
    protected CharSequence getText(final Context context, final SPNSMessage message)
    {
        return message.getAlertMessage();
    }

    @Override
    protected int getSmallIcon(final Context context, final SPNSMessage message)
    {
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        final String resourceType = "drawable";

        // getIdentifier returns 0 when the package has no drawable of that name, which triggers
        // the fallback below.
        int icon = resources.getIdentifier(NOTIFICATION_ICON_RESOURCE_NAME, resourceType, packageName);

        if (icon == 0)
        {
            // Fall back to the launcher icon.
            icon = getLauncherIcon(context);
        }

        return icon;
    }

    @Override
    protected Bitmap getLargeIcon(final Context context, final SPNSMessage message)
    {
        final int icon = getLauncherIcon(context);
        final Resources resources = context.getResources();
        // The launcher icon decoded into a Bitmap; the base class asks for it only on Honeycomb
        // and later.
        return BitmapFactory.decodeResource(resources, icon);
    }

    @Override
    protected boolean shouldPlaySound(final Context context, final SPNSMessage message)
    {
        return true;
    }

    @Override
    protected boolean shouldVibrate(final Context context, final SPNSMessage message)
    {
        return false;
    }

    @Override
    protected boolean shouldShowLights(final Context context, final SPNSMessage message)
    {
        return false;
    }

    @Override
    protected NotificationCompat.Style getStyle(final Context context, final SPNSMessage message)
    {
        return null;
    }

    @Override
    protected PendingIntent getContentIntent(final Context context, final SPNSMessage message)
    {
        PendingIntent result = null;

        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();

        // Null when the package declares no launcher activity; then no content intent is built,
        // and the base builder leaves the notification without one.
        final Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        if (intent != null)
        {
            final Uri messageUri = message.toDataUri();
            intent.setData(messageUri);

            final String alertMessage = message.getAlertMessage();
            if (alertMessage != null)
            {
                intent.putExtra(LAUNCH_INTENT_FIELD_MESSAGE_TEXT, alertMessage);
            }

            final Map<String, String> extraData = message.getExtraData();
            if (!extraData.isEmpty())
            {
                final Bundle data = new Bundle();

                for (final Map.Entry<String, String> entry : extraData.entrySet())
                {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    data.putString(key, value);
                }

                intent.putExtra(LAUNCH_INTENT_FIELD_EXTRA_DATA, data);
            }

            // The request code comes from the message hash, the same value the base class returns
            // from getNextId. Messages with equal hashes therefore share one pending intent, while
            // different hashes get distinct ones.
            final int id = message.hashCode();

            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
            // request code, and FLAG_ONE_SHOT lets it fire only once.
            final int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
            result = PendingIntent.getActivity(context, id, intent, flags);
        }

        return result;
    }

    private int getLauncherIcon(final Context context)
    {
        final ApplicationInfo applicationInfo = getApplicationInfo(context);
        assert applicationInfo != null;

        //noinspection ConstantConditions
        return applicationInfo.icon;
    }

    private CharSequence getApplicationLabel(final Context context)
    {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo = getApplicationInfo(context);

        return packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Returns null, after logging when logging is enabled, if the package manager cannot find this
     * app's own package.
     */
    private ApplicationInfo getApplicationInfo(final Context context)
    {
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();

        ApplicationInfo applicationInfo = null;

        try
        {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            //noinspection ConstantConditions
            if (SPNSLog.LOG_ENABLED)
            {
                Log.e("SPNS", String.format("Failed to get application info for package %s", packageName), e);
            }
        }

        return applicationInfo;
    }
}
