/*
 * Forwards events to the comScore library instead of BackendBase's HTTP client. initialize
 * registers the application context and name. sendData then starts a session on launch events and
 * counts a view when an article or section view appears. The only inherited state it touches is
 * the device-id flag.
 */
package fi.fenravo.kit.analytics.backends;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.comscore.analytics.comScore;

import fi.fenravo.kit.analytics.Backend;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AppEvent;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.SectionView;

public class ComScore extends BackendBase implements Backend {

    private static final String LOG_TAG = "ComScore";
    
    public ComScore() {
        super();
    }
    
    @Override
    public void initialize(Context context) throws BackEndInitializationException {
        
        comScore.setAppContext(context);
        
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {}
        
        // If the package lookup throws, applicationInfo stays null and "???" becomes the app name.
        final String applicationName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "???");
        
        comScore.setAppName(applicationName);
        
        if (Engine.DEBUG) {
            Log.d(LOG_TAG, "ComScore initialized successfully");
            Log.d(LOG_TAG, "CustomerC2: " + comScore.getCustomerC2());
            Log.d(LOG_TAG, "PublisherSecret set: " + (comScore.getPublisherSecret() != null));
            Log.d(LOG_TAG, "AppName: " + comScore.getAppName());
        }
        
    }

    @Override
    public void sendData(Context context, Event event, String loginId, Engine.LoginType loginType, boolean allowDeviceId, String shogunIdMD5) throws Exception {

        setDeviceIdAllowed(allowDeviceId);
        
        if (event instanceof AppEvent && ((AppEvent) event).getAppEventType() == AppEvent.AppEventType.Launch) {
            comScore.start();
        } else if (event instanceof ArticleView || event instanceof SectionView) {
            // Both accepted types are handled as ContentView. Only the Appear event type is
            // counted, and every other view event type is ignored.
            ContentView cv = (ContentView) event;
            if (cv.getEventType() == ContentView.ViewEventType.Appear)
                comScore.view();
        }
        
    }
    
}
