// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.view.internal;

import android.view.View;

import com.adtech.mobilesdk.publisher.view.BannerResizeBehavior;
import com.adtech.mobilesdk.publisher.view.BannerResizeProperties;

public interface AdViewCallback {

    void adViewDidLoad(AdView adView);

    void adViewDidFailLoading(View view, Exception exception);

    void adViewDidShow(View view);

    void adViewDidHide(View view);

    void adViewDidExpand(View view);

    void adViewDidClose(View view);

    BannerResizeBehavior adViewWillResize(BannerResizeProperties properties);

    void adViewDidResize(BannerResizeProperties properties);

    void adViewShouldPause(View view);

    void adViewShouldResume(View view);

    void adViewStartedVideoPlayback(View view);

    void adViewFinishedVideoPlayback(View view);

    void addViewToDummyLayout(View view);

    void removeViewFromDummyLayout(View view);

    void onInterstitialDismiss(View view);

    void onLeave();
}
