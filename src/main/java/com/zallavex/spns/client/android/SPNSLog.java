package com.zallavex.spns.client.android;

/**
 * Holds the SDK-wide logging switch. Not for public use.
 */
final class SPNSLog {

    /**
     * Configuration flag that determines whether logging is enabled.
     */
    static boolean LOG_ENABLED = true;

    static void initialize(SPNSPreferences preferences) {
        // Calls made before any engine exists use the default value, true.
        LOG_ENABLED = preferences.isDebugEnabled();
    }
}
