package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Syncs after a local edit. A change of exactly one tag is sent as a single tag call, and anything
 * larger goes through a full sync.
 */
class SPNSSynchronizationOfChangeTask extends SPNSSynchronizationTask {
    private final Set<String> addedTags;

    private final Set<String> removedTags;

    private final boolean changesRequireFullSync;

    @Override
    protected String getName() {
        return "Synchronization due to data changes";
    }

    SPNSSynchronizationOfChangeTask(Context context, SPNSPreferences preferences,
        boolean oldPushEnabled, Set<String> oldTags, SPNSQuietTime oldQuietTime) {
        super(context, preferences);

        boolean newPushEnabled = preferences.isPushEnabled();
        Set<String> newTags = preferences.getTags();
        SPNSQuietTime newQuietTime = preferences.getQuietTime();

        addedTags = difference(newTags, oldTags);
        removedTags = difference(oldTags, newTags);

        // A change to push, quiet time, or more than one tag needs a full sync. For example, one
        // tag added and one removed gives 2 > 1.
        changesRequireFullSync = newPushEnabled != oldPushEnabled
            || (oldQuietTime == null ^ newQuietTime == null)
            || (newQuietTime != null && !newQuietTime.equals(oldQuietTime))
            || (addedTags.size() + removedTags.size()) > 1;
    }

    @Override
    boolean shouldPerformSynchronization(SPNSPreferences preferences) {
        return super.shouldPerformSynchronization(preferences)
            || changesRequireFullSync
            || !addedTags.isEmpty()
            || !removedTags.isEmpty();
    }

    @Override
    SPNSApiCall<?> getSynchronizationApiCall(Context context, SPNSPreferences preferences)
        throws SPNSConfigurationException {
        // Single tag calls are used only while push is enabled; otherwise the base class sends an
        // unregistration.
        if (!changesRequireFullSync && preferences.isPushEnabled()) {
            if (addedTags.size() == 1 && removedTags.isEmpty()) {
                String tag = get(addedTags);
                if (tag != null) {
                    return new SPNSTagAddApiCall(context, preferences, tag);
                }
            } else if (addedTags.isEmpty() && removedTags.size() == 1) {
                String tag = get(removedTags);
                if (tag != null) {
                    return new SPNSTagRemoveApiCall(context, preferences, tag);
                }
            }
        }
        return super.getSynchronizationApiCall(context, preferences);
    }

    @Override
    SPNSApiCall<?> getNoActionApiCall(Context context, SPNSPreferences preferences) {
        // Returning null means that when nothing changed and no full sync is due, no request is
        // made at all.
        return null;
    }

    private static <T> Set<T> difference(Set<T> set1, Set<T> set2) {
        Set<T> difference = new HashSet<T>(set1);
        difference.removeAll(set2);
        return difference;
    }

    /**
     * Returns the first element, or null for an empty set.
     */
    private static <T> T get(Set<T> set) {
        Iterator<T> iterator = set.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}
