package com.zallavex.spns.client.android;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Unregisters with DELETE, and only 204 counts as success. Dirty data stays set until the call
 * succeeds.
 */
class SPNSUnregistrationApiCall extends SPNSApiCall<Void> {
    @Override
    protected String getName() {
        return "Unregistration";
    }

    SPNSUnregistrationApiCall(Context context, SPNSPreferences preferences)
        throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    protected String getRequestMethod() {
        return "DELETE";
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return true;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return true;
    }
}
