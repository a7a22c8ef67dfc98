/*
 * Base checked exception that the SDK's more specific failure types extend.
 */
package com.zallavex.spns.client.android;

public class SPNSException extends Exception {
	SPNSException(String message) {
        super(message);
	}

    SPNSException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
