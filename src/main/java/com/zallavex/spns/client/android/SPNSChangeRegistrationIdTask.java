/*
 * Background task that first runs a synchronization API call and then, if an old registration ID
 * was given, runs an unregistration call for that old ID. Both calls share the task's context and
 * preferences. A failed synchronization propagates to the caller, while a failed unregistration is
 * only logged.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

class SPNSChangeRegistrationIdTask extends SPNSBackgroundTask<Void> {

    private final String oldRegistrationId;

    @Override
    protected String getName() {
        return "Change registration ID";
    }

    /**
     * oldRegistrationId may be null, in which case the task only synchronizes.
     */
    SPNSChangeRegistrationIdTask(Context context, SPNSPreferences preferences,
            String oldRegistrationId) {
        super(context, preferences);
        this.oldRegistrationId = oldRegistrationId;
    }

    @Override
    public Void call() throws SPNSCommunicationException, SPNSConfigurationException {
        Context context = getContext();
        SPNSPreferences preferences = getPreferences();
        // If this call throws, call() exits before the unregistration below, so the old ID is only
        // unregistered after a successful synchronization.
        SPNSSynchronizationApiCall synchronizationApiCall =
                new SPNSSynchronizationApiCall(context, preferences);

        // Always perform the synchronization API call.
        synchronizationApiCall.call();

        // Attempt to unregister the expired registration ID; a failure here is only logged.
        if (oldRegistrationId != null) {
            try {
                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", "Attempting to unregister the expired registration ID");
                }
                SPNSUnregistrationOfExpiredIdApiCall unregistrationApiCall =
                        new SPNSUnregistrationOfExpiredIdApiCall(context, preferences,
                                                                 oldRegistrationId);
                unregistrationApiCall.call();
            } catch (SPNSCommunicationException | SPNSConfigurationException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", "Failed to unregister the expired registration ID, but the" +
                            " backend should notice the change eventually", e);
                }
            }
        }

        // The result is Void, so returning without throwing is what signals success.
        return null;
    }
}
