/*
 * Base for work run as a Callable, holding the context and preferences that subclasses read
 * through package-private getters.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.concurrent.Callable;

abstract class SPNSBackgroundTask<ResultType> implements Callable<ResultType>
{
    private final Context context;
    private final SPNSPreferences preferences;

    SPNSBackgroundTask(final Context context, final SPNSPreferences preferences)
    {
        // Keeps the application-wide context, so a long-lived task does not hold a short-lived
        // component such as an Activity.
        this.context = context.getApplicationContext();
        this.preferences = preferences;
    }

    Context getContext()
    {
        return context;
    }

    SPNSPreferences getPreferences()
    {
        return preferences;
    }

    @Override
    public abstract ResultType call() throws SPNSException;

    protected abstract String getName();
}
