// Plain stand-in for Play Services' com.google.android.gms.common.api.PendingResult:
// the result is already known, so a callback gets it right away.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Calls the callback at once with the result; the timeout is never needed. */
    public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit) {
        callback.onResult(result);
    }
}
