package fi.norvotia;

import android.app.Application;
import android.util.Log;

import fi.fenravo.kit.FenravoKit;
import fi.fenravo.kit.analytics.Backend;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.backends.GTM;
import fi.fenravo.kit.analytics.backends.SAC;

/**
 * Starts the kit and the analytics engine with the backends that the app reports to.
 */
public class NorvotiaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The kit starts before the engine; null passes no callback for when the advertising id is
        // read.
        FenravoKit.init(this, null);
        try {
            // A backend that fails to start is logged rather than stopping the app's start.
            Engine.init(this, new SAC(), new GTM(R.raw.gtm_analytics));
        } catch (Backend.BackEndInitializationException e) {
            Log.e("NorvotiaApplication", "Analytics not started", e);
        }
    }
}
