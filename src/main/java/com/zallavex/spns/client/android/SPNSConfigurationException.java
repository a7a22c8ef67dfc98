package com.zallavex.spns.client.android;

/**
 * Indicates invalid {@link com.zallavex.spns.client.android.SPNS}
 * configuration and must be fixed by the developer.
 */
public class SPNSConfigurationException extends SPNSException {
    /**
     * Marks setup errors in the host app, which retrying will not fix.
     */
    SPNSConfigurationException(String message) {
        super(message);
    }

    SPNSConfigurationException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
