package com.zallavex.spns.client.android;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sends the full registration state with PUT and records the time of the last full sync on
 * success.
 */
class SPNSSynchronizationApiCall extends SPNSApiCall<Void> {
    @Override
    protected String getName() {
        return "Registration";
    }

    SPNSSynchronizationApiCall(Context context, SPNSPreferences preferences)
    throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    protected String getRequestMethod() {
        return "PUT";
    }

    @Override
    protected String getPostBody() throws JSONException {
        JSONObject registrationData = new JSONObject();
        SPNSPreferences preferences = getPreferences();
        // The "tags" key is left out when there are no tags, so the body is then "{}".
        if (preferences.getTags().size() > 0) {
            registrationData.put("tags", new JSONArray(preferences.getTags()));
        }
        return registrationData.toString();
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK
            || responseCode == HttpURLConnection.HTTP_CREATED;
    }

    /**
     * Data is marked dirty before the request and cleared only on success, so a failed call leads
     * to a retry on the next sync.
     */
    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return true;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return true;
    }

    @Override
    Void getResultForSuccess(String responseBody) throws Exception {
        Void result = super.getResultForSuccess(responseBody);

        SPNSPreferences preferences = getPreferences();
        preferences.setLastFullSyncDate();

        return result;
    }
}
