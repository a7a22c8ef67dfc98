// Plain stand-in for Play Services' com.google.android.gms.tagmanager.DataLayer:
// keeps every push, in order, as a list of maps.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    /**
     * Only records; Play Services merges pushes into a model read by get().
     */
    private final List<Map<String, Object>> pushes = new ArrayList<>();

    /** Records a one-entry map of key to value. */
    public synchronized void push(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        pushes.add(map);
    }

    /** Records the given entries together with "event" set to the event name. */
    public synchronized void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> map = new LinkedHashMap<>(update);
        map.put("event", eventName);
        pushes.add(map);
    }

    /** For tests: a copy of everything pushed so far, oldest first. */
    public synchronized List<Map<String, Object>> getPushes() {
        return Collections.unmodifiableList(new ArrayList<>(pushes));
    }

    @Override
    public synchronized String toString() {
        return "DataLayer" + pushes;
    }
}
