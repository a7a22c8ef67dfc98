/*
 * Builder that produces ID 0 and a null notification for every message.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;

public class NoPushNotificationBuilder implements PushNotificationBuilder
{
    @Override
    public int getNextId(final SPNSMessage message)
    {
        return 0;
    }

    @Override
    public Notification buildNotification(final Context context, final SPNSMessage message)
    {
        return null;
    }
}
