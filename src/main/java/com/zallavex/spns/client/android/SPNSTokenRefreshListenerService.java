package com.zallavex.spns.client.android;

/**
 * Gets all its behaviour from SPNSInstanceIdListenerService and adds nothing of its own.
 */
public class SPNSTokenRefreshListenerService extends SPNSInstanceIdListenerService {

}
