package com.zallavex.spns.client.android;

/**
 * This class is an end-point for all push messages received by the GCM service.
 * It builds and shows a notification for each received push message.
 * <p/>
 * If the building of push notification fails for any reason, no notification will be shown.
 */
public class SPNSPushHandlerService extends SPNSNotificationProcessingService {
}
