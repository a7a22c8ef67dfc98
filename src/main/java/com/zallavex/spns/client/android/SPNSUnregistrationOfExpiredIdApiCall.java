package com.zallavex.spns.client.android;

import android.content.Context;

/**
 * Unregisters a replaced registration ID rather than the current one. It leaves the dirty flag
 * alone, because that flag tracks the current registration.
 */
class SPNSUnregistrationOfExpiredIdApiCall extends SPNSUnregistrationApiCall {
    private final String registrationId;

    @Override
    protected String getName() {
        return "Unregistration of expired registration ID";
    }

    SPNSUnregistrationOfExpiredIdApiCall(Context context, SPNSPreferences preferences,
            String registrationId) throws SPNSConfigurationException {
        super(context, preferences);
        this.registrationId = registrationId;
    }

    @Override
    protected String getRegistrationId() {
        return registrationId;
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
