package com.zallavex.spns.client.android;

/**
 * Indicates that a failure related to Google Cloud Messaging (functionality offered by the Google
 * Play Services SDK) has occurred.
 */
public class SPNSCloudMessagingException extends SPNSException {
    /**
     * Thrown for errors from Google Cloud Messaging or Play Services.
     */
    SPNSCloudMessagingException(String message) {
        super(message);
    }

    SPNSCloudMessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
