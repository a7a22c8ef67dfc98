/*
 * Contract for an analytics destination: init initializes each backend once, then the engine
 * thread passes each queued event to sendData along with the current login and identifier
 * settings.
 */
package fi.fenravo.kit.analytics;

import android.content.Context;

import fi.fenravo.kit.analytics.events.Event;

public interface Backend {

    void initialize(Context context) throws BackEndInitializationException;

    void sendData(Context context, Event event, String loginId, Engine.LoginType loginType, boolean optedInDeviceId, String shogunIdMD5)
            throws Exception;

    class BackEndInitializationException extends Exception {
        public BackEndInitializationException(String msg) {
            super(msg);
        }
    }

}
