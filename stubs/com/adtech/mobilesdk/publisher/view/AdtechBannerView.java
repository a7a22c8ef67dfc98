// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.internal.AdView;
import com.adtech.mobilesdk.publisher.view.internal.AdViewCallback;

/**
 * Banner container. load() shows one placeholder AdView at once and reports success.
 */
public class AdtechBannerView extends FrameLayout {

    private AdtechAdConfiguration adConfiguration;
    private AdtechBannerViewCallback viewCallback;
    private AdView adView;

    public AdtechBannerView(Context context) {
        super(context);
    }

    public void setAdConfiguration(AdtechAdConfiguration adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    public AdtechAdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public void setViewCallback(AdtechBannerViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Reports success at once, before returning, with a grey placeholder; the real SDK requests an
     * ad over the network first.
     */
    public void load() {
        if (adView != null) {
            removeView(adView);
        }
        adView = new AdView(getContext());
        adView.setAdViewCallback(new PlaceholderCallback());
        addView(adView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (viewCallback != null) {
            viewCallback.onAdSuccess();
        }
    }

    /**
     * Nothing runs in the background here, so there is nothing to stop.
     */
    public void stop() {
    }

    public void setHardwareAccelerationEnabledForCurrentAd(boolean enabled) {
        if (adView != null) {
            adView.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Passes resize events on to the view callback and ignores the rest.
     */
    private class PlaceholderCallback implements AdViewCallback {

        @Override
        public void adViewDidLoad(AdView view) {
        }

        @Override
        public void adViewDidFailLoading(View view, Exception exception) {
        }

        @Override
        public void adViewDidShow(View view) {
        }

        @Override
        public void adViewDidHide(View view) {
        }

        @Override
        public void adViewDidExpand(View view) {
        }

        @Override
        public void adViewDidClose(View view) {
        }

        @Override
        public BannerResizeBehavior adViewWillResize(BannerResizeProperties properties) {
            return viewCallback != null ? viewCallback.onAdWillResize(properties) : null;
        }

        @Override
        public void adViewDidResize(BannerResizeProperties properties) {
            if (viewCallback != null) {
                viewCallback.onAdDidResize(properties);
            }
        }

        @Override
        public void adViewShouldPause(View view) {
        }

        @Override
        public void adViewShouldResume(View view) {
        }

        @Override
        public void adViewStartedVideoPlayback(View view) {
        }

        @Override
        public void adViewFinishedVideoPlayback(View view) {
        }

        @Override
        public void addViewToDummyLayout(View view) {
        }

        @Override
        public void removeViewFromDummyLayout(View view) {
        }

        @Override
        public void onInterstitialDismiss(View view) {
        }

        @Override
        public void onLeave() {
        }
    }
}
