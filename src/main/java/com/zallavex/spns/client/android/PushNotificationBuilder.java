/*
 * Contract for turning a push message into a notification ID and an Android Notification.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;

public interface PushNotificationBuilder
{
    int getNextId(final SPNSMessage message);

    Notification buildNotification(final Context context, final SPNSMessage message);
}
