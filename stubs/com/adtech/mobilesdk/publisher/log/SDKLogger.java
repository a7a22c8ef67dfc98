// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.log;

public class SDKLogger {

    private static SDKLogLevel logLevel;

    public static void setLogLevel(SDKLogLevel level) {
        logLevel = level;
    }
}
