package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Collects push and tag edits in memory and writes them to the preferences only on commit; nothing
 * is persisted before that.
 */
class SPNSRegistrationEditorImplementation implements SPNSRegistrationEditor {
    private final SPNSEngine engine;

    private final SPNSPreferences preferences;

    private final Context context;

    /**
     * Null means push was neither enabled nor disabled, so commit leaves the stored flag as it is.
     */
    private Boolean pushEnabled;

    /**
     * Null means the tags are not replaced, so commit starts from the stored tags.
     */
    private Set<String> tagsToSet;

    private final Set<String> tagsToAdd = new HashSet<String>();

    private final Set<String> tagsToRemove = new HashSet<String>();

    SPNSRegistrationEditorImplementation(SPNSEngine engine) {
        this.engine = engine;
        preferences = engine.getPreferences();
        context = engine.getContext();
    }

    @Override
    public SPNSRegistrationEditorImplementation enablePush() {
        pushEnabled = true;
        return this;
    }

    @Override
    public SPNSRegistrationEditorImplementation disablePush() {
        pushEnabled = false;
        return this;
    }

    @Override
    public SPNSRegistrationEditorImplementation setTags(Set<String> tags) {
        if (tags == null) {
            warn("The tags argument is null, not replacing");
        } else {
            tagsToAdd.clear();
            tagsToRemove.clear();
            tagsToSet = new HashSet<String>(tags);
        }
        return this;
    }

    @Override
    public void commit() {
        commit(null);
    }

    public void commit(SPNSTaskListener listener) {
        // Locking on the shared preferences keeps the snapshot of old values and the write of new
        // ones together, so the change task compares against a consistent state.
        synchronized (preferences) {
            boolean oldPushEnabled = preferences.isPushEnabled();
            Set<String> oldTags = preferences.getTags();
            SPNSQuietTime oldQuietTime = preferences.getQuietTime();
            if (pushEnabled != null) {
                debug("Persisting change: ", pushEnabled ? "enabling push" : "disabling push");
                preferences.setPushEnabled(pushEnabled);
            }
            Set<String> tags;
            if (tagsToSet != null) {
                debug("Persisting change: ", "setting tags", tagsToSet);
                tags = tagsToSet;
            } else {
                // Copied so that adding and removing below does not change the set returned by the
                // preferences.
                tags = new HashSet<String>(preferences.getTags());
            }
            if (!tagsToAdd.isEmpty()) {
                debug("Persisting change: ", "adding tags", tagsToAdd);
                // Adds come before removes, so a tag that is in both is absent after commit.
                tags.addAll(tagsToAdd);
            }
            if (!tagsToRemove.isEmpty()) {
                debug("Persisting change: ", "removing tags", tagsToRemove);
                tags.removeAll(tagsToRemove);
            }
            preferences.setTags(tags);
            // The old values are passed so the task can work out which tags changed and whether a
            // full sync is needed.
            SPNSBackgroundTask<?> apiCall = new SPNSSynchronizationOfChangeTask(context, preferences, oldPushEnabled, oldTags, oldQuietTime);
            engine.executeTask(apiCall, listener);
        }
    }

    private static void warn(String message) {
        if (SPNSLog.LOG_ENABLED)
            Log.w("SPNS", message);
    }

    private static void debug(String prefix, String message) {
        debug(prefix, message, null);
    }

    /**
     * Joins the parameters with ", " after ": "; nothing is appended for a null or empty
     * collection.
     */
    private static void debug(String prefix, String message, Collection<String> parameters) {
        if (!SPNSLog.LOG_ENABLED) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(message);
        if (parameters != null && !parameters.isEmpty()) {
            builder.append(": ");
            Iterator<String> iterator = parameters.iterator();
            builder.append(iterator.next());
            while (iterator.hasNext()) {
                builder.append(", ");
                builder.append(iterator.next());
            }
        }
        Log.d("SPNS", builder.toString());
    }
}
