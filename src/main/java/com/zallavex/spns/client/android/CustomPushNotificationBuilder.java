/*
 * Template for building a notification from a push message: buildNotification asks the subclass
 * hooks for each detail, then feeds them into a NotificationCompat builder. Any RuntimeException
 * raised while gathering details yields a null notification instead of propagating. Large icons
 * are requested only on Honeycomb and later, and styles only on Jelly Bean and later. Subclasses
 * are therefore not consulted for features the running platform version lacks.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public abstract class CustomPushNotificationBuilder implements PushNotificationBuilder
{
    @Override
    public int getNextId(final SPNSMessage message)
    {
        // Messages with equal hash codes map to the same notification ID.
        return message.hashCode();
    }

    @Override
    public Notification buildNotification(final Context context, final SPNSMessage message)
    {
        final CharSequence title;
        final CharSequence text;
        final int smallIcon;
        final int defaults;
        final PendingIntent contentIntent;
        Bitmap largeIcon = null;
        NotificationCompat.Style style = null;

        try
        {
            title = getTitle(context, message);
            text = getText(context, message);
            smallIcon = getSmallIcon(context, message);
            defaults = getDefaults(context, message);
            contentIntent = getContentIntent(context, message);

            // On older versions largeIcon stays null and the builder skips it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                largeIcon = getLargeIcon(context, message);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                style = getStyle(context, message);
            }
        }
        catch (final RuntimeException e)
        {
            if (SPNSLog.LOG_ENABLED)
            {
                Log.w("SPNS", "Failed to collect push notification details.", e);
            }

            // Returning null keeps a failing hook's exception from reaching the caller of
            // buildNotification.
            return null;
        }

        return buildNotification(context, title, text, smallIcon, largeIcon, defaults, contentIntent, style);
    }

    protected abstract CharSequence getTitle(final Context context, final SPNSMessage message);

    protected abstract CharSequence getText(final Context context, SPNSMessage message);

    protected abstract int getSmallIcon(final Context context, final SPNSMessage message);

    protected abstract Bitmap getLargeIcon(final Context context, final SPNSMessage message);

    protected abstract boolean shouldPlaySound(final Context context, final SPNSMessage message);

    protected abstract boolean shouldVibrate(final Context context, final SPNSMessage message);

    protected abstract boolean shouldShowLights(final Context context, final SPNSMessage message);

    protected abstract PendingIntent getContentIntent(final Context context, final SPNSMessage message);

    protected abstract NotificationCompat.Style getStyle(final Context context, final SPNSMessage message);

    /**
     * Each optional value is applied only when present: a null title, text, large icon, content
     * intent or style, and a zero small icon, are left unset on the builder.
     */
    private static Notification buildNotification(final Context context,
                                                 final CharSequence title,
                                                 final CharSequence text,
                                                 final int smallIcon,
                                                 final Bitmap largeIcon,
                                                 final int defaults,
                                                 final PendingIntent contentIntent,
                                                 final NotificationCompat.Style style)
    {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (title != null)
        {
            builder.setContentTitle(title);
        }

        if (text != null)
        {
            builder.setContentText(text);
            // The same text doubles as the ticker shown briefly in the status bar on platforms
            // that display one.
            builder.setTicker(text);
        }

        if (smallIcon != 0)
        {
            builder.setSmallIcon(smallIcon);
        }

        if (largeIcon != null)
        {
            builder.setLargeIcon(largeIcon);
        }

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        if (contentIntent != null)
        {
            builder.setContentIntent(contentIntent);
        }

        builder.setDefaults(defaults);

        if (style != null)
        {
            builder.setStyle(style);
        }

        return builder.build();
    }

    /**
     * Combines the three yes/no hooks into the Notification defaults bitmask. For example, sound
     * on with vibration and lights off yields DEFAULT_SOUND alone. All three off yields 0, so no
     * default sound, vibration or lights are applied.
     */
    private int getDefaults(final Context context, final SPNSMessage message)
    {
        int defaults = 0;

        if (shouldPlaySound(context, message))
        {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (shouldVibrate(context, message))
        {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (shouldShowLights(context, message))
        {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        return defaults;
    }
}
