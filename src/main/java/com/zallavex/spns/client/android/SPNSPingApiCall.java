/*
 * Ping request to the push server. The base URI is the "pingUrl" property, or the built-in default
 * when that is unset. Only HTTP 200 counts as success, so even a 204 does not, and the call
 * neither sets nor clears the dirty-data flag.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;

class SPNSPingApiCall extends SPNSApiCall<Void> {

    @Override
    protected String getName() {
        return "Ping";
    }

    SPNSPingApiCall(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    protected Uri getBaseUri() {
        return Uri.parse(getPreferences().getProperty("pingUrl", "https://ping.example/api/ping/"));
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }
}
