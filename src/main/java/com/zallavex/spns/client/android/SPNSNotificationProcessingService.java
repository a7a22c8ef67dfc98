/*
 * Handles each incoming cloud message. It gets the SPNS engine and drops the message if the engine
 * can't be configured or if quiet time is active now. Otherwise it parses the Bundle with
 * SPNSMessageParser and has the configured PushNotificationBuilder make the notification and its
 * id before posting it. Any failure along the way ends processing with at most a log entry, so no
 * notification is shown.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

abstract class SPNSNotificationProcessingService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Received push message from %s: %s", from, data));
        }

        Context context = getApplicationContext();

        SPNSEngine spns;
        try {
            spns = SPNSEngineFactory.getInstance().getEngine(context);
        } catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
            return;
        }
        SPNSPreferences preferences = spns.getPreferences();

        SPNSQuietTime quietTime = preferences.getQuietTime();
        if (quietTime != null && quietTime.isQuietNow()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Quiet time is active: silencing push message.");
            }
            return;
        }

        SPNSMessage message = new SPNSMessageParser(data);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder class is read from preferences for every message, so a change made through
        // setPushNotificationBuilder applies from the next message on.
        PushNotificationBuilder builder = getNotificationBuilder(preferences);
        Notification notification;
        int notificationId;
        try {
            notification = builder.buildNotification(context, message);
            // The id is taken from the builder even when the notification is null; a null
            // notification means the message is dropped without a log entry.
            notificationId = builder.getNextId(message);
            if (notification == null) {
                return;
            }
        } catch (Throwable e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Error building notification", e);
            }
            return;
        }
        notificationManager.notify(notificationId, notification);
    }

    private PushNotificationBuilder getNotificationBuilder(SPNSPreferences preferences) {
        PushNotificationBuilder builder;
        try {
            Class<? extends PushNotificationBuilder> builderClass = preferences.getPushNotificationBuilder();
            // newInstance needs an accessible no-argument constructor; when it fails, the basic
            // builder is used instead, so this method always returns a builder.
            builder = builderClass.newInstance();
        } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to initialize push notification builder.", e);
            }
            builder = new BasicPushNotificationBuilder();
        }

        return builder;
    }
}
