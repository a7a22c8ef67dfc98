package com.zallavex.spns.client.android;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Adds a single tag with PUT to the tag's path; both 200 and 201 count as success.
 */
class SPNSTagAddApiCall extends SPNSTagEditApiCall {
    @Override
    protected String getName() {
        return "Add tag";
    }

    SPNSTagAddApiCall(Context context, SPNSPreferences preferences, String tag)
    throws SPNSConfigurationException {
        super(context, preferences, tag);
    }

    @Override
    protected String getRequestMethod() {
        return "PUT";
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK
            || responseCode == HttpURLConnection.HTTP_CREATED;
    }
}
