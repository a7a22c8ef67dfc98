package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

/**
 * When there is nothing to sync, pings the server unless a sync succeeded within the inhibit
 * interval.
 */
class SPNSSynchronizationOrPingTask extends SPNSSynchronizationTask {
    @Override
    protected String getName() {
        return "Ping or synchronization due to unsaved data";
    }

    SPNSSynchronizationOrPingTask(Context context, SPNSPreferences preferences) {
        super(context, preferences);
    }

    @Override
    SPNSApiCall<?> getNoActionApiCall(Context context, SPNSPreferences preferences)
    throws SPNSConfigurationException {
        SPNSApiCall<?> apiCall;
        if (getTimer().shouldPerformPing()) {
            apiCall = new SPNSPingApiCall(context, preferences);
        } else {
            apiCall = null;
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Skipping ping: it has been performed recently");
            }
        }
        return apiCall;
    }
}
