package com.zallavex.spns.client.android;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Deletes a single tag. Only 204 counts as success, so a 200 is treated as a failure.
 */
class SPNSTagRemoveApiCall extends SPNSTagEditApiCall {
    @Override
    protected String getName() {
        return "Remove tag";
    }

    SPNSTagRemoveApiCall(Context context, SPNSPreferences preferences, String tag)
    throws SPNSConfigurationException {
        super(context, preferences, tag);
    }

    @Override
    protected String getRequestMethod() {
        return "DELETE";
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT;
    }
}
