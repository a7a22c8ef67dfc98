package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;

/**
 * Targets the path tags/<tag>. Dirty data is set but never cleared here, so a later full sync
 * still confirms the complete state.
 */
abstract class SPNSTagEditApiCall extends SPNSApiCall<Void> {
    private final String tag;

    SPNSTagEditApiCall(Context context, SPNSPreferences preferences, String tag)
        throws SPNSConfigurationException {
        super(context, preferences);
        this.tag = tag;
    }

    @Override
    protected void buildUri(Uri.Builder builder) {
        super.buildUri(builder);
        builder.appendPath("tags");
        builder.appendPath(tag);
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return true;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }
}
