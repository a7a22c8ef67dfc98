/*
 * Exception whose message is the Google Play services error text for the given error code, looked
 * up by a static helper before the superclass constructor runs.
 */
package com.zallavex.spns.client.android;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class SPNSPlayServicesUnavailableException extends SPNSCloudMessagingException {

    SPNSPlayServicesUnavailableException(int errorCode) {
        super(getErrorString(errorCode));
    }

    private static String getErrorString(int errorCode) {
        return GooglePlayServicesUtil.getErrorString(errorCode);
    }
}
