/*
 * Reports content views as HTTP GET requests that carry a tidied section code and an encoded page
 * URL. initialize fills the fields from a properties asset and must succeed before sendData is
 * called, because every request is built from those fields. The public sendData keeps only Appear
 * views of articles, sections and other content and picks the section text. It passes that text to
 * the private sendData, which adds the suffix, tidies the section, encodes the URL and hands the
 * request to the inherited execute.
 */
package fi.fenravo.kit.analytics.backends;

import android.content.Context;
import android.util.Log;

import fi.fenravo.kit.analytics.Backend;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SectionView;
import fi.fenravo.kit.util.PropertiesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.http.client.methods.HttpGet;

public class Spring extends BackendBase implements Backend {

    private static final String LOG_TAG = Spring.class.getName();

    private String baseUrl;
    private String sectionPrefix;
    private String sectionSuffix;
    private String domain;
    private boolean useOnlyPrefix;

    public Spring() {
    }

    public Spring(final String propertiesFileName) {
        super(propertiesFileName);
    }

    public void initialize(final Context context) throws BackEndInitializationException {
        // The file name given to the constructor is used if there is one; otherwise
        // spring.properties is read. A null result means the file could not be read, and
        // initialization stops.
        final Properties properties = PropertiesUtils.readProperties(propertiesFileName != null ? propertiesFileName : "spring.properties", context);
        if (properties == null) {
            throw new BackEndInitializationException("Could not read assets/spring.properties");
        }

        this.baseUrl = properties.getProperty("base.url");
        if (baseUrl == null) {
            throw new BackEndInitializationException("base.url not set in assets/spring.properties");
        }

        this.sectionPrefix = properties.getProperty("section.prefix");
        if (sectionPrefix == null) {
            throw new BackEndInitializationException("section.prefix not set in assets/spring.properties");
        }

        // section.suffix is optional; when it is absent the field stays null and the private
        // sendData appends nothing.
        this.sectionSuffix = properties.getProperty("section.suffix");

        this.domain = properties.getProperty("domain");
        if (domain == null) {
            throw new BackEndInitializationException("domain not set in assets/spring.properties");
        }

        // The key must be present. Boolean.parseBoolean gives true only for "true" in any letter
        // case, so any other value means false.
        final String s = properties.getProperty("use.only.prefix");
        if (s == null) {
            throw new BackEndInitializationException("use.only.prefix not set in assets/spring.properties");
        }
        this.useOnlyPrefix = Boolean.parseBoolean(s.toLowerCase());

        if (Engine.DEBUG) {
            Log.d(LOG_TAG, "Spring initialized successfully");
        }
    }

    @Override
    public void sendData(final Context context, final Event event, final String username, final Engine.LoginType loginType, boolean sendDeviceId, String hashedUsername) throws Exception {
        setDeviceIdAllowed(sendDeviceId);
        // Views flagged with setIgnoreSpring(true) are dropped before any request. Events that are
        // not one of the three view types below fall through every branch and send nothing.
        if (event instanceof ContentView && ((ContentView) event).isIgnoreSpring()) {
            return;
        }

        if (event instanceof ArticleView) {  
            ArticleView articleView = (ArticleView)event;
            if(articleView.getEventType() == ContentView.ViewEventType.Appear) {
                // Unless useOnlyPrefix is set, the first, top-level hierarchy entry is appended,
                // so the hierarchy needs at least one element. Example: prefix "news_" with
                // hierarchy {"Sport", "Ice hockey"} gives "news_Sport", and with useOnlyPrefix it
                // gives just "news_".
                final String section = sectionPrefix + (useOnlyPrefix ? "" : articleView.getSectionHierarchy()[0]);
                final String url = constructUrl(event, domain);
                sendData(section, url, context);
            }
        } else if (event instanceof SectionView) {
            SectionView sectionView = (SectionView)event;
            if(sectionView.getEventType() == ContentView.ViewEventType.Appear) {
                final String section = sectionPrefix + (useOnlyPrefix ? "" : sectionView.getSectionHierarchy()[0]);
                final String url =  constructUrl(event, domain);
                sendData(section, url, context);
            }
        } else if (event instanceof OtherContentView) {
            OtherContentView contentView = (OtherContentView) event;
            if(contentView.getEventType() == ContentView.ViewEventType.Appear) {
                final String section = sectionPrefix + (useOnlyPrefix ? "" : "other");
                final String url =  constructUrl(event, domain);
                sendData(section, url, context);
            }
        }
    }

    private void sendData(String section, final String url, final Context context) {
        if (sectionSuffix != null) {
            section += sectionSuffix;
        }

        final String encodedUrl = encodeUrl(url);

        //tidy section
        section = section.toLowerCase()
                .replace("ä", "a")
                .replace("å", "a")
                .replace("ö", "o")
                .replace(" ", "_")
                .replace("-", "");

        // The check runs after tidying, because removing hyphens can leave nothing; such a request
        // is logged and not sent. Tidying example: "news_Ulko Ääni" becomes "news_ulko_aani".
        if (section == null || section.equals("")) {
            Log.e(LOG_TAG, "Error, Spring cp is empty");
            return;
        }

        // baseUrl is joined with no separator, so it must already end where the j0 parameter
        // begins. The section goes into cp and the encoded page URL into url.
        final String springUrl = baseUrl + "j0=,,,;+,,cp=" + section + "+url=" + encodedUrl + ";;;;";
        final HttpGet httpget = new HttpGet(springUrl);
        httpget.setHeader("REFERER", url);

        execute(httpget, context);
    }

    /**
     * Lowercases the URL, removes spaces and escapes ?, & and = before URL-encoding, so those
     * escapes are encoded a second time. Example: "a?b=1 c" becomes "a%3Fb%3D1c" and then
     * "a%253Fb%253D1c".
     */
    private String encodeUrl(final String url) {
        String s = url.toLowerCase();

        s = s.replace(" ", "");
        s = s.replace("?", "%3F");
        s = s.replace("&", "%26");
        s = s.replace("=", "%3D");

        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            s = URLEncoder.encode(s);
        }
        return s.replace("%2f", "/");
    }
}
