// Plain stand-in for Play Services' com.google.android.gms.common.ConnectionResult:
// only the result code constant the project reads.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
