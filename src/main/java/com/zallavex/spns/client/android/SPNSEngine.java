/*
 * Concrete SPNS implementation bound to one application context; it owns the preferences store and
 * a single-thread executor for background tasks. Public methods either read or write preferences
 * directly on the calling thread, or build a task, such as the synchronization-or-ping task, and
 * hand it to the executor, which reports back to the listener on a Looper thread. Logging follows
 * the stored debug flag once preferences exist.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import java.util.Set;

class SPNSEngine extends SPNS {

    private final Context context;
    private final SPNSPreferences preferences;
    private final SPNSExecutor taskExecutor;

    SPNSEngine(Context context) throws SPNSConfigurationException {
        // Retrieve the SDK version and log it to help troubleshooting.
        if (SPNSLog.LOG_ENABLED) {
            String version = getVersionName();
            Log.d("SPNS", String.format("SPNS client SDK version: %s", version));
        }

        // The engine stores the application context rather than the passed one, matching how
        // SPNSEngineFactory keys engines.
        this.context = context.getApplicationContext();

        preferences = new SPNSPreferences(this.context);
        taskExecutor = new SPNSExecutor();

        // This runs after the version log above, so that log line follows the flag's earlier
        // value, not this engine's stored debug setting.
        SPNSLog.initialize(preferences);
    }

    @Override
    public SPNSRegistrationEditor editRegistration() {
        return new SPNSRegistrationEditorImplementation(this);
    }

    @Override
    public void ping() {
        ping(null);
    }

    public void ping(SPNSTaskListener listener) {
        SPNSSynchronizationOrPingTask pingAndSyncTask = new SPNSSynchronizationOrPingTask(context, preferences);
        executeTask(pingAndSyncTask, listener);
    }

    SPNSPreferences getPreferences() {
        return preferences;
    }

    Context getContext() {
        return context;
    }

    @Override
    public void setNotificationBuilder(Class<? extends PushNotificationBuilder> builder) {
        try {
            preferences.setPushNotificationBuilder(builder);
        } catch (RuntimeException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Failed to set the push notification builder.");
            }
        }
    }

    @Override
    public Set<String> getTags() {
        return preferences.getTags();
    }

    @Override
    public void enableQuietTime(SPNSQuietTime quietTime) {
        if (quietTime == null) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "The quiet time argument is null, not enabling quiet time.");
            }
        } else {
            preferences.setQuietTime(quietTime);
        }
    }

    @Override
    public void disableQuietTime() {
        preferences.disableQuietTime();
    }

    <ResultType extends ListenerType, ListenerType> void executeTask(
            SPNSBackgroundTask<ResultType> task, SPNSListener<ListenerType> listener) {
        taskExecutor.submit(task, listener);
    }

    public String getVersionName() {
        return "2.2.1";
    }
}
