package com.zallavex.spns.client.android;

import android.net.Uri;

import java.util.Map;

/**
 * Implemented by the SDK; the host app only reads messages through this interface.
 */
@SuppressWarnings("unused")
public interface SPNSMessage {

    /**
     * Get the data URI passed with the push notification.
     *
     * @return the data URI of the message
     */
    Uri toDataUri();

    /**
     * Get the alert (body) text, if available
     * @return The text (or body) of the message, or null
     */
    String getAlertMessage();

    /**
     * Get the extra data in the message, if any.
     * @return a map of extra data, or null
     */
    Map<String, String> getExtraData();
}
