// Plain stand-in for the comScore measurement library's com.comscore.analytics.comScore:
// keeps what it is given and the names of the calls made, in order, in static state.
package com.comscore.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class comScore {

    private static final List<String> calls = new ArrayList<>();
    private static Context appContext;
    private static String appName;
    private static String customerC2;
    private static String publisherSecret;

    public static synchronized void setAppContext(Context context) {
        appContext = context;
        calls.add("setAppContext");
    }

    public static synchronized void setAppName(String name) {
        appName = name;
        calls.add("setAppName");
    }

    public static synchronized String getAppName() {
        return appName;
    }

    /** Never set in this stand-in, so null. */
    public static synchronized String getCustomerC2() {
        return customerC2;
    }

    /** Never set in this stand-in, so null. */
    public static synchronized String getPublisherSecret() {
        return publisherSecret;
    }

    public static synchronized void start() {
        calls.add("start");
    }

    public static synchronized void view() {
        calls.add("view");
    }

    /** For tests: the names of the calls made so far, oldest first. */
    public static synchronized List<String> getCalls() {
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }
}
