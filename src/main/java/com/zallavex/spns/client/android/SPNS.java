/*
 * Public entry point of the client. getInstance rejects a null context and returns the engine from
 * the shared factory. The engine's abstract methods cover choosing the notification builder, quiet
 * time, registration edits, tags and pings.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.Set;

public abstract class SPNS
{
    public static SPNS getInstance(final Context context) throws SPNSConfigurationException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("The application context cannot be null");
        }

        final SPNSEngineFactory engineFactory = SPNSEngineFactory.getInstance();
        return engineFactory.getEngine(context);
    }

    public abstract void setNotificationBuilder(Class<? extends PushNotificationBuilder> notificationBuilderClass);

    public abstract void enableQuietTime(SPNSQuietTime quietTime);

    public abstract void disableQuietTime();

    public abstract SPNSRegistrationEditor editRegistration();

    public abstract Set<String> getTags();

    public abstract void ping();
}
