package com.zallavex.spns.client.android;

/**
 * Indicates a failure reading from or writing to the server or an appropriate SDK service provider
 * (such as Google Play Services). Typically may be retried later.
 */
public class SPNSCommunicationException extends SPNSException {
    /**
     * Marks errors that can usually be retried later, unlike configuration errors.
     */
    SPNSCommunicationException(String message) {
        super(message);
    }

    SPNSCommunicationException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
