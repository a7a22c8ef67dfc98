package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Contains functionality required to use the Google Cloud Messaging service, including
 * registering the device to receive push messages.
 */
class SPNSCloudMessagingClient {

    private final Context context;
    private final SPNSPreferences preferences;

    /**
     * Reference to valid SPNSPreferences is required to get the GCM sender ID.
     *
     * @throws SPNSCloudMessagingException if Google Play Services are not available
     * @throws SPNSConfigurationException if reading the GCM sender ID fails
     */
    SPNSCloudMessagingClient(Context context, SPNSPreferences preferences)
            throws SPNSCloudMessagingException, SPNSConfigurationException {
        // The sender ID is read before the Play Services check, so a configuration error is
        // reported first.
        this.context = context;
        this.preferences = preferences;
        senderId = preferences.getGCMSender();

        checkPlayServices();
    }

    void checkPlayServices() throws SPNSCloudMessagingException {
        int resultCode;
        try {
            resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (NoClassDefFoundError e) {
            throw createAndLogException("The Google Play Services SDK is"
                    + " not linked with the application.", e);
        }
        if (resultCode != ConnectionResult.SUCCESS) {
            // A non-success result code is carried by a dedicated exception type.
            throw new SPNSPlayServicesUnavailableException(resultCode);
        }
    }

    /** The GCM sender ID. */
    private final String senderId;

    /**
     * Use Google Cloud Messaging to register the device.
     *
     * @return the registration ID, i.e. the token
     * @throws SPNSCloudMessagingException in case Google Cloud Messaging servers return an error or
     *                                 the functionality is otherwise unavailable
     */
    synchronized String register() throws SPNSCloudMessagingException {
        InstanceID instanceID;
        try {
            instanceID = InstanceID.getInstance(context);
        } catch (NoClassDefFoundError | RuntimeException e) {
            // Report as a checked exception instead of crashing.
            throw createAndLogException("Failed to get the Instance ID singleton instance.", e);
        }

        String registrationId;

        try {
            // "GCM" is the token scope passed to InstanceID.getToken.
            registrationId = instanceID.getToken(senderId, "GCM");
        } catch (IOException | RuntimeException e) {
            throw createAndLogException("Failed to get Instance ID token for Google Cloud" +
                                                " Messaging.", e);
        }

        try {
            // The token is stored before it is returned; a failure here counts as a registration
            // failure.
            preferences.setRegistrationId(registrationId);
        } catch (RuntimeException e) {
            throw createAndLogException("Failed to perform book-keeping after registration.",
                                        e);
        }

        return registrationId;
    }

    private static SPNSCloudMessagingException createAndLogException(
            String message, Throwable e) {
        if (SPNSLog.LOG_ENABLED) {
            Log.e("SPNS", message, e);
        }
        return new SPNSCloudMessagingException(message, e);
    }
}
