package com.zallavex.spns.client.android;

import java.util.concurrent.TimeUnit;

/**
 * Constants that are used by the SDK, but are too detailed to be exposed for modification by the
 * host application.
 */
final class SPNSConstants {

    /**
     * The minimum interval between pings.
     */
    final static long PING_INHIBIT_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(60);

    /**
     * The interval between full synchronizations with the backend.
     */
    final static long FULL_SYNC_INTERVAL_MILLISECONDS = TimeUnit.DAYS.toMillis(7);

}
