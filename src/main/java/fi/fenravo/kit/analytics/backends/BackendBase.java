/*
 * Shared base for analytics backends. It turns view events into page URLs and titles, and it sends
 * HTTP requests through one process-wide client. constructUrl joins an event's section hierarchy
 * into a path, and constructTitle joins the same hierarchy in reverse with " - ". Both execute
 * overloads lock only the instance, but they share the static client and its cookie store. The GET
 * path also copies three cookies to and from the default SharedPreferences, so their values
 * outlive the in-memory store.
 */
package fi.fenravo.kit.analytics.backends;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView;
import fi.fenravo.kit.analytics.events.CustomContentView;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.VideoView;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class BackendBase {

    private static final String LOG_TAG = "fi.fenravo.kit.analytics.BackendBase";
    /**
     * Static and shared by every subclass and instance. The thread-safe connection manager covers
     * requests from different instances, which the per-instance synchronized methods do not
     * serialize.
     */
    private static final DefaultHttpClient sClient;

    static
    {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Connect and read timeouts are both 20 seconds. Redirects are not followed, so a 3xx
        // status is what the POST execute returns.
        HttpClientParams.setRedirecting(params, false);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager  = new ThreadSafeClientConnManager(params, schemeRegistry);  
        sClient = new DefaultHttpClient(manager, params); 
    }
    
    /**
     * Set only by the one-argument constructor and stays null with the no-argument one.
     */
    protected String propertiesFileName;
    /**
     * Written through setDeviceIdAllowed, which ComScore calls on every sendData.
     */
    protected boolean deviceIdAllowed;
    
    public BackendBase(){}
    
	public BackendBase(String filename) {
	    propertiesFileName = filename;
	}
	
	protected String constructUrl(Event event, String domain) {
		
	    if (event instanceof ArticleView) {
	        ArticleView av = (ArticleView) event;
	        String sectionUrl = constructSectionUrl(av.getSectionHierarchy(), domain);
	        return sectionUrl + (sectionUrl.endsWith("/") ? "" : "/") + "artikkeli/" + av.getId() + (av.getActionRef() == null ? "" : "?ref=" + av.getActionRef().getValue());
	    } else if (event instanceof VideoView) {
		    VideoView vv = (VideoView) event;
		    String sectionUrl = constructSectionUrl(vv.getSectionHierarchy(), domain);
		    return sectionUrl + (sectionUrl.endsWith("/") ? "" : "/") + "video/" + vv.getId() + (vv.getActionRef() == null ? "" : "?ref=" + vv.getActionRef().getValue());
	    } else if (event instanceof CustomContentView) {
	        CustomContentView cv = (CustomContentView) event;
	        return cv.constructUrl(domain);
	    } else if (event instanceof ContentView) {
	        ContentView cv = (ContentView) event;
	        String sectionUrl = constructSectionUrl(cv.getSectionHierarchy(), domain);
	        return sectionUrl + (cv.getActionRef() == null ? "" : "?ref=" + cv.getActionRef().getValue());
	    }
	    
	    return "";
		
	}
	
	private String constructSectionUrl(String[] hier, String domain) {
	    String url = "http://" + domain;
        if (hier == null || hier.length == 0) {
            url += "/";
        } else {
            for (String s : hier) {
                url += "/" + s;
            }
        }
        return url;
	}

    /**
     * A non-null custom title replaces the whole hierarchy as a single segment, so custom title
     * "Sports" and domain "example.com" give "Sports - example.com".
     */
    protected String constructTitle(Event event, String domain) {
        if (event instanceof ContentView) {
            ContentView cv = (ContentView) event;
            if (event instanceof CustomContentView) {
                CustomContentView ccv = (CustomContentView) event;
                return ccv.constructTitle(domain);
            }
            String sectionHier = constructSectionTitle(cv.getCustomTitle() != null ? new String[]{cv.getCustomTitle()} : cv.getSectionHierarchy(), domain);
            
            // better include also the article title to the page title
            if (event instanceof ArticleView) {
                // Article titles lead with the content title, for example "Headline - local - news
                // - example.com".
                return cv.getTitle() + " - " + sectionHier;
            }
            
            return sectionHier;
        }
        
        return "";
    }
    
    /**
     * Each segment is prepended, so the last entry comes first: {"news","local"} with
     * "example.com" gives "local - news - example.com". A null or empty array gives just the
     * domain.
     */
    private String constructSectionTitle(String[] hier, String domain) {
        String title;
        if (hier == null) {
            title = domain;
        } else {
            title = domain;
            for (String s : hier) {
                title = s + " - " + title;
            }
        }
        
        return title;
    }
	
    /**
     * Sends the JSON as a UTF-8 body. It returns the HTTP status code, or -1 when there is no
     * response or any exception is thrown; exceptions are logged rather than rethrown.
     */
    protected synchronized int execute(HttpPost request, JSONObject jObject, Context context) {
    
    int statusCode = -1;

    
    try {

        if (Engine.DEBUG) {Log.d(LOG_TAG, "Executing url: " + request.getURI());}
        StringEntity se = new StringEntity(jObject.toString(), "UTF-8");

        if( Engine.DEBUG ) { Log.d(LOG_TAG, "request: " + jObject.toString()); }
        se.setContentType("text/json; charset=utf-8");              
        request.setEntity(se);

        HttpResponse response = sClient.execute(request);
        if( response == null ) {
            return statusCode;
        }
        // dump status and body
        if (Engine.DEBUG) {
            Log.d(LOG_TAG, "response status: " + response.getStatusLine().toString());
            // In debug mode this read consumes the response body for the log.
            Log.d(LOG_TAG, "response: " + EntityUtils.toString(response.getEntity()));
        }       
        statusCode = response.getStatusLine().getStatusCode();
        
        // release connection before execute()
        try { response.getEntity().consumeContent(); } catch (Exception e) {}
        

    } catch (Exception e) {
        Log.e(LOG_TAG, "Cannot execute analytics", e);
    }

    return statusCode;
}

/**
 * Before sending, adds the v1st, srp and i00 cookies from preferences when the shared store lacks
 * them. Afterwards it saves whichever of them are in the store, including values the server just
 * set. Errors are printed and not rethrown.
 */
protected synchronized void execute(HttpGet request, Context context) {
        
        HttpResponse response = null;
        
        try {

            if (Engine.DEBUG) {
                if (request.getAllHeaders() != null) {
                    for (Header h : request.getAllHeaders()) {
                        Log.d(LOG_TAG, "Setting header: " + h.getName() + "=" + h.getValue());
                    }
                }
                
                Log.d(LOG_TAG, "Executing url: " + request.getURI());
            }

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean v1stCookie = false;
            boolean srpCookie = false;
            boolean i00Cookie = false;
            // Only the cookie name is compared, so a cookie of that name on any domain counts as
            // present and blocks the restore.
            List<org.apache.http.cookie.Cookie> cookies = sClient.getCookieStore().getCookies();
            for (org.apache.http.cookie.Cookie c : cookies) {
                if (c.getName().equals("v1st")) {
                    v1stCookie = true;
                } else if (c.getName().equals("srp")) {
                    srpCookie = true;
                } else if (c.getName().equals("i00")) {
                    i00Cookie = true;
                }
            }
            
            
            if (v1stCookie == false && mPrefs.contains("v1st")) {
                // Restored cookies get a fixed domain so that the store attaches them to matching
                // hosts.
                BasicClientCookie bck = new BasicClientCookie("v1st", mPrefs.getString("v1st", null));
                bck.setDomain(".publisher.example");
                sClient.getCookieStore().addCookie(bck);
            }

            if (srpCookie == false && mPrefs.contains("srp")) {
                BasicClientCookie bck = new BasicClientCookie("srp", mPrefs.getString("srp", null));
                bck.setDomain(".spring-tns.net");
                sClient.getCookieStore().addCookie(bck);
            }
            
            if (i00Cookie == false && mPrefs.contains("i00")) {
                BasicClientCookie bck = new BasicClientCookie("i00", mPrefs.getString("i00", null));
                bck.setDomain(".spring-tns.net");
                sClient.getCookieStore().addCookie(bck);
            }
            
            response = sClient.execute(request);
            
            if (Engine.DEBUG) {
                Log.d(LOG_TAG, "Got response " + response.getStatusLine().toString());
            }
       

            // The store is read again because the response may have added or replaced cookies.
            cookies = sClient.getCookieStore().getCookies();

            if( cookies != null ){
                for( Cookie cookie : cookies ){
                    if( cookie.getName().equals("v1st") ) {
                        // Each match commits on its own, a synchronous write. If the store holds
                        // two cookies with the same name, the one later in the list wins.
                        mPrefs.edit().putString("v1st", cookie.getValue()).commit();
                    } else if( cookie.getName().equals("srp") ) {
                        mPrefs.edit().putString("srp", cookie.getValue()).commit();
                    } else if( cookie.getName().equals("i00") ) {
                        mPrefs.edit().putString("i00", cookie.getValue()).commit();                         
                    }                  
                }
            }

            if( response == null ) {
                return;
            }

        } catch (Exception e) {          
            e.printStackTrace();
        } finally {          
            // Runs even when an exception follows a received response, so the connection is still
            // returned to the pool.
            if (response != null) {
                try { response.getEntity().consumeContent(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
    
    public void setDeviceIdAllowed(boolean allowed) {
        deviceIdAllowed = allowed;
    }
    
}
