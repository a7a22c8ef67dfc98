package com.zallavex.spns.client.android;

/**
 * Listener type passed to commit to learn the result of the background task.
 */
public abstract class SPNSTaskListener implements SPNSListener {
}
