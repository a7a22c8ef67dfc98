/*
 * On a token refresh, looks up the shared engine for the application context and starts a
 * background ping. If getting the engine fails, the error is logged and nothing else happens.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

abstract class SPNSInstanceIdListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Context context = getApplicationContext();

        SPNSEngine engine;

        try {
            engine = SPNSEngineFactory.getInstance().getEngine(context);
        } catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
            return;
        }

        engine.ping();
    }
}
