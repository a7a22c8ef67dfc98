package com.zallavex.spns.client.android;

import android.os.SystemClock;

/**
 * Uses elapsed realtime, so changes to the wall clock do not affect how often pings are made.
 */
class SPNSSynchronizationTimer {
    private final long pingInhibitInterval = SPNSConstants.PING_INHIBIT_INTERVAL_MILLISECONDS;

    /**
     * Starting at 0 lets the first ping go ahead once uptime reaches the inhibit interval.
     */
    private long lastSuccess = 0;

    synchronized void recordSuccess() {
        lastSuccess = now();
    }

    synchronized boolean shouldPerformPing() {
        return now() - lastSuccess >= pingInhibitInterval;
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }
}
