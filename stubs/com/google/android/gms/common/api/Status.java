// Plain stand-in for Play Services' com.google.android.gms.common.api.Status:
// a status code where 0 means success.
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Unlike Play Services, negative codes fail here.
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
