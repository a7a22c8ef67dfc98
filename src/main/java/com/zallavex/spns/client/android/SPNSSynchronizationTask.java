package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import java.util.Date;

abstract class SPNSSynchronizationTask extends SPNSBackgroundTask<String> {
    /**
     * The timer is static, so every task shares one record of the last success.
     */
    private static final SPNSSynchronizationTimer timer = new SPNSSynchronizationTimer();

    private final long fullSyncInterval = SPNSConstants.FULL_SYNC_INTERVAL_MILLISECONDS;

    SPNSSynchronizationTask(Context context, SPNSPreferences preferences) {
        super(context, preferences);
    }

    @Override
    public final String call() throws SPNSException {
        Context context = getContext();
        SPNSPreferences preferences = getPreferences();

        SPNSCloudMessagingClient client = new SPNSCloudMessagingClient(context, preferences);
        String oldRegistrationId = preferences.getRegistrationId();
        String registrationId = client.register();

        SPNSBackgroundTask<?> task;
        // Only a changed ID while push is enabled triggers the switch. With push disabled, the
        // normal sync path unregisters.
        if (preferences.isPushEnabled() && !registrationId.equals(oldRegistrationId)) {
            // A new registration ID was issued; the change task is given the old one.
            if (SPNSLog.LOG_ENABLED) {
                Log.i("SPNS", "A new Google Cloud Messaging registration ID has been received");
            }
            task = new SPNSChangeRegistrationIdTask(context, preferences, oldRegistrationId);
        } else if (shouldPerformSynchronization(preferences)) {
            task = getSynchronizationApiCall(context, preferences);
        } else {
            task = getNoActionApiCall(context, preferences);
        }

        if (task != null) {
            String taskName = task.getName();
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", String.format("Synchronizing data: %s", taskName));
            }
            try {
                // A success of any kind, including a tag edit, postpones the next ping.
                task.call();
                timer.recordSuccess();
                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", String.format("Synchronization performed successfully: %s", taskName));
                }
            } catch (final SPNSException|RuntimeException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", String.format("Synchronization failed: %s", taskName));
                }
                if (e instanceof SPNSException) {
                    throw (SPNSException) e;
                } else {
                    // Runtime failures are wrapped, so callers see only SPNSException.
                    throw new SPNSException("Failed to perform SPNS background task", e);
                }
            }
        } else {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "No changes to synchronize");
            }
        }

        return registrationId;
    }

    boolean shouldPerformSynchronization(SPNSPreferences preferences) {
        boolean shouldPerform = true;
        // Dirty data or no recorded full sync always forces a sync. Otherwise it waits until the
        // age exceeds the interval; an age exactly equal to the interval does not count.
        if (!preferences.hasDirtyData()) {
            Date lastFullSyncDate = preferences.getLastFullSyncDate();
            if (lastFullSyncDate != null) {
                long fullSyncAge = System.currentTimeMillis() - lastFullSyncDate.getTime();
                if (fullSyncAge <= fullSyncInterval) {
                    shouldPerform = false;
                }
            }
        }
        return shouldPerform;
    }

    SPNSApiCall<?> getSynchronizationApiCall(Context context, SPNSPreferences preferences)
    throws SPNSConfigurationException {
        return preferences.isPushEnabled()
            ? new SPNSSynchronizationApiCall(context, preferences)
            : new SPNSUnregistrationApiCall(context, preferences);
    }

    abstract SPNSApiCall<?> getNoActionApiCall(Context context, SPNSPreferences preferences)
        throws SPNSConfigurationException;

    SPNSSynchronizationTimer getTimer() {
        return timer;
    }
}
