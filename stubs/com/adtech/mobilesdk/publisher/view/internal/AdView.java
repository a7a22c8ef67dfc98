// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.adtech.mobilesdk.publisher.model.internal.AdType;

/**
 * Placeholder ad: a plain view with a solid background colour.
 */
public class AdView extends View {

    private AdViewCallback adViewCallback;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    public AdType getAdType() {
        return AdType.ADTECH_SIMPLE;
    }
}
