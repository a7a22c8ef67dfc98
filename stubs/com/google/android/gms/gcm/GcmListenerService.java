// Plain stand-in for Play Services' com.google.android.gms.gcm.GcmListenerService:
// a Service that hands each intent it is started with to onMessageReceived(from, extras).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    /** Called for each message; does nothing unless overridden. */
    public void onMessageReceived(String from, Bundle data) {
    }

    /** "from" comes from the extra of that name; the other extras become the data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            Bundle data = extras != null ? new Bundle(extras) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            // Runs on the main thread; Play Services calls this on a background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
