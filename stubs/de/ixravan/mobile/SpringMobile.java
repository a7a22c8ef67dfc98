// Plain stand-in for the Spring measurement library's de.ixravan.mobile.SpringMobile:
// keeps a copy of every committed map, in order, in a static list.
package de.ixravan.mobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpringMobile {

    private static final List<Map<String, Object>> commits = new ArrayList<>();

    private final String site;
    private final String application;
    private final Context context;
    private boolean debug;

    public SpringMobile(String site, String application, Context context) {
        this.site = site;
        this.application = application;
        this.context = context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void commit(Map<String, Object> data) {
        synchronized (commits) {
            commits.add(new LinkedHashMap<>(data));
        }
    }

    /** For tests: copies of the maps committed so far by any instance, oldest first. */
    public static List<Map<String, Object>> getCommits() {
        synchronized (commits) {
            return Collections.unmodifiableList(new ArrayList<>(commits));
        }
    }
}
