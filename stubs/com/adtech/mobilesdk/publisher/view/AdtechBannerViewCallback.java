// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public abstract class AdtechBannerViewCallback {

    public abstract BannerResizeBehavior onAdWillResize(BannerResizeProperties properties);

    public void onAdDidResize(BannerResizeProperties properties) {
    }

    public void onAdSuccess() {
    }

    public void onAdSuccessWithSignal(int... signals) {
    }

    public void onAdFailure(ErrorCause cause) {
    }

    public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
    }
}
