/*
 * Reports content views and app launches through a SpringMobile client, sending each as a map
 * whose "ac" entry names the section or the launch. initialize reads site and application from a
 * properties asset and creates the client, so sendData may run only after it succeeds. sendData
 * drops ignored and non-Appear content views, then picks a hierarchy entry or the word other,
 * tidies it and commits it. A Launch AppEvent commits spring.STARTED instead.
 */
package fi.fenravo.kit.analytics.backends;

import android.content.Context;
import android.util.Log;

import de.ixravan.mobile.SpringMobile;

import fi.fenravo.kit.analytics.Backend;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AppEvent;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SectionView;
import fi.fenravo.kit.util.PropertiesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SpringSDK extends BackendBase implements Backend {

    private static final String LOG_TAG = SpringSDK.class.getName();

    private SpringMobile spring;
    private boolean useLastSection = false;

    public SpringSDK() {
    }

    public SpringSDK(final String propertiesFileName) {
        super(propertiesFileName);
    }

    public void initialize(final Context context) throws BackEndInitializationException {
        final Properties properties = PropertiesUtils.readProperties(propertiesFileName != null ? propertiesFileName : "spring-sdk.properties", context);

        if (properties == null) {
            throw new BackEndInitializationException("Could not read assets/spring-sdk.properties");
        }

        String site = properties.getProperty("site");
        String application = properties.getProperty("application");

        if (site == null) {
            throw new BackEndInitializationException("site not set in assets/spring-sdk.properties");
        }

        if (application == null) {
            throw new BackEndInitializationException("application not set in assets/spring-sdk.properties");
        }

        // This key is optional. Only "true" in any letter case selects the deepest hierarchy
        // entry; any other value, or no value, keeps the top one.
        useLastSection = properties.getProperty("use.last.section", "false").equalsIgnoreCase("true");

        if (Engine.DEBUG) {
            Log.d(LOG_TAG, "Spring SDK initialized successfully");
        }

        // The client is created only after every check passes, so a failed initialize leaves
        // spring null.
        spring = new SpringMobile(site, application, context.getApplicationContext());
        spring.setDebug(Engine.DEBUG);
    }

    @Override
    public void sendData(final Context context, final Event event, final String username, final Engine.LoginType loginType, boolean sendDeviceId, String hashedUsername) throws Exception {
        setDeviceIdAllowed(sendDeviceId);

        // The filter applies to every ContentView, including views such as AdView that match no
        // branch below and so send nothing anyway.
        if (event instanceof ContentView) {
            ContentView contentView = (ContentView)event;
            if( contentView.isIgnoreSpring() || contentView.getEventType()!=ContentView.ViewEventType.Appear ) {
                return;
            }
        }

        String section = null;

        if (event instanceof ArticleView) {
            ArticleView contentView = (ArticleView) event;

            // Index 0 is the top-level entry and length - 1 the deepest, so hierarchy {"Sport",
            // "Ice hockey"} gives "Sport" or "Ice hockey". An empty hierarchy has no valid index.
            section = contentView.getSectionHierarchy()[(useLastSection ? contentView.getSectionHierarchy().length - 1 : 0)];

        } else if (event instanceof SectionView) {
            SectionView contentView = (SectionView) event;

            section = contentView.getSectionHierarchy()[(useLastSection ? contentView.getSectionHierarchy().length - 1 : 0)];

        } else if (event instanceof OtherContentView) {
            section = "other";

        } else if (event instanceof AppEvent) {
            AppEvent appEvent = (AppEvent) event;
            // Launch is committed here and leaves section null, so no second commit follows. Other
            // AppEvent types send nothing.
            if (appEvent.getAppEventType() == AppEvent.AppEventType.Launch) {

                Map<String, Object> pageview = new HashMap<String, Object>();
                pageview.put("ac", "spring.STARTED");
                spring.commit(pageview);
            }
        }

        if (section != null) {
            section = tidySection(section);
            // A section that tidies to blank, such as " ", is still reported, under other.
            if (section.trim().equals("")) {
                Log.w(LOG_TAG, "section is empty, using 'other'");
                section = "other";
            }

            Map<String, Object> pageview = new HashMap<String, Object>();

            pageview.put("ac", section);
            spring.commit(pageview);
        }
    }


    /**
     * Unlike the Spring backend, this keeps hyphens and drops spaces. Example: "Koti & Ulko/Ääni"
     * becomes "koti-ulko-aani".
     */
    private String tidySection(String sectionString) {
        String section = sectionString.toLowerCase();
        section = section.replaceAll("ä", "a");
        section = section.replaceAll("ö", "o");
        section = section.replaceAll("å", "a");
        section = section.replaceAll("&", "-");
        section = section.replaceAll(" ", "");
        section = section.replaceAll("/", "-");
        return section;
    }
}
