/*
 * Fetches key/value settings from a remote service as JSON, hands each pair to a listener and
 * repeats the request every two hours. update starts a RatasRequestTask with the given url, ids,
 * location and opt-out codes. It stores those arguments in static fields and posts updateRunnable,
 * which calls update again with them, so each call replaces the pending refresh. The task builds
 * the request path from the id and location and sends the device id, advertising id and opt-out
 * list as cookies through one shared HTTP client. onPostExecute then reports each parsed pair on
 * the main thread. All state is static and shared by every caller.
 */
package fi.fenravo.kit.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import fi.fenravo.kit.InitializationException;
import fi.fenravo.kit.FenravoKit;
import fi.fenravo.kit.analytics.Engine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RatasConnector {

    private static final String LOG_TAG = "fi.fenravo.kit.analytics.RatasConnector";

    /**
     * Receives one call per key of a response, on the main thread, in no set order.
     */
    public interface RatasListener {
        void onRatasValueChanged(String key, String value);
    }

    /**
     * Created by the static block of RatasRequestTask, so it stays null until the first update.
     * Its cookie store is shared by every request.
     */
    private static DefaultHttpClient sClient;
    /**
     * Null until setAnalyticsUserAgent succeeds. While null, requests are sent without a
     * User-Agent header set here.
     */
    private static String analyticsUserAgent;
    private static RatasRequestTask ratasRequestTask;

    /**
     * Codes for the optOuts argument of update. They are joined into the FenravoOO cookie, so
     * passing both gives "bt,loc1".
     */
    public static String OptOutBehavioralTargeting = "bt";
    public static String OptOutLocation = "loc1";

    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which fits in an int before being widened to long.
     */
    private static final long REFRESH_INTERVAL = 1000 * 60 * 60 * 2; // 2 hours
    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so that thread
     * must have one. Refreshes run on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Arguments of the last update call, replayed by updateRunnable.
     */
    private static String currentUrl;
    private static String currentShogunId;
    private static String currentDeviceId;
    private static Location currentLocation;
    private static RatasListener currentListener;
    private static String[] currentOptOuts;

    private static boolean triedToReadAdvertisingId = false;

    /**
     * Each run calls update, which posts this runnable again, so the refresh repeats every
     * REFRESH_INTERVAL with the last arguments.
     */
    private static Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            RatasConnector.update(currentUrl, currentShogunId, currentDeviceId, currentLocation, currentListener, currentOptOuts);
        }
    };



    /**
     * Builds a value such as "FenravoKit Android <release> <manufacturer> <model>( <requestName>
     * <versionName> )".
     */
    public static void setAnalyticsUserAgent(Context context, String requestName) {
         try {
            analyticsUserAgent =  "FenravoKit Android " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "( " + requestName 
            		+ " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " )";
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the previous value, or null if none was set, is kept.
            e.printStackTrace();
        }
    }

    public static String getAnalyticsUserAgent() {
        return analyticsUserAgent;
    }

    public static void update(String url, String shogunId, String deviceId, Location location, RatasListener listener, String... optOuts) {

        // Removes every pending callback on the shared handler, which only ever receives
        // updateRunnable here. An early call therefore restarts the two-hour timer instead of
        // adding a second cycle.
        handler.removeCallbacksAndMessages(null);

        // A new task is made for each call. An earlier task that is still running is not cancelled
        // and may report its result after this one.
        ratasRequestTask = new RatasRequestTask();
        ratasRequestTask.setShogunId(shogunId);
        ratasRequestTask.setDeviceId(deviceId);
        ratasRequestTask.setLocation(location);
        ratasRequestTask.setListener(listener);
        ratasRequestTask.setUrl(url);
        ratasRequestTask.setOptOuts(optOuts);
        ratasRequestTask.execute();

        currentUrl = url;
        currentShogunId = shogunId;
        currentDeviceId = deviceId;
        currentLocation = location;
        currentListener = listener;
        currentOptOuts = optOuts;

        handler.postDelayed(updateRunnable, REFRESH_INTERVAL);
    }


    private static class RatasRequestTask extends AsyncTask<Object, Integer, Map<String, String>> {

        /**
         * Volatile because the setters run on the calling thread and doInBackground reads these
         * fields on a worker thread.
         */
        private volatile String url;
        private volatile String shogunId;
        private volatile String deviceId;
        private volatile Location location;
        private volatile String[] optOuts;
        private RatasListener listener;

        static {
            // Runs once, when the class is first initialized by the first update. The thread-safe
            // connection manager lets overlapping tasks share sClient. Redirects are not followed,
            // and both connecting and reading time out after 20 s.
            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
            HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            HttpClientParams.setRedirecting(httpParameters, false);

            SchemeRegistry supportedSchemes = new SchemeRegistry();

            supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, supportedSchemes);
            sClient = new DefaultHttpClient(ccm, httpParameters);
        }

        public RatasRequestTask() {
        }

        public void setListener(RatasListener listener) {
            this.listener = listener;
        }

        public void setShogunId(String shogunId) {
            this.shogunId = shogunId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setOptOuts(String[] optOuts) {
            this.optOuts = optOuts;
        }

        @Override
        protected Map<String, String> doInBackground(Object... params) {
            HttpResponse response = null;

            StringBuilder urlBuilder = new StringBuilder(url);

            if(!url.endsWith("/")) {
                urlBuilder.append("/");
            }

            // For url "base", shogunId "42" and a location of 60.17/24.94, the result is
            // "base/shogun/42?lat=60.17&long=24.94". Without a shogunId it is "base/-/-".
            if(shogunId != null) {
                urlBuilder.append("shogun");
                urlBuilder.append("/");
                urlBuilder.append(shogunId);
            } else {
                urlBuilder.append("-");
                urlBuilder.append("/");
                urlBuilder.append("-");
            }

            if(location != null) {
                urlBuilder.append("?");
                urlBuilder.append("lat=");
                urlBuilder.append(location.getLatitude());
                urlBuilder.append("&");
                urlBuilder.append("long=");
                urlBuilder.append(location.getLongitude());
            }

            HttpGet httpGet = new HttpGet(urlBuilder.toString());

            // The shared store would otherwise keep the identity cookies of an earlier request
            // after the user opted out of them; each request adds the cookies it sends.
            sClient.getCookieStore().clear();

            if(deviceId != null) {

                // Scoping the cookie to the request's host makes the client send it with this
                // request.
                BasicClientCookie bck = new BasicClientCookie("AndroidID", deviceId);
                bck.setDomain(httpGet.getURI().getHost());
                sClient.getCookieStore().addCookie(bck);

                try {
                    // If FenravoKit.getInstance throws InitializationException, the advertising id
                    // cookie is skipped but the request still goes out.
                    String advertisingID = FenravoKit.getInstance().getAdvertisingId();
                    // The advertising id lookup is attempted at most once per process. After that,
                    // only a value already held by FenravoKit is used.
                    if(advertisingID == null && !triedToReadAdvertisingId) {
                        triedToReadAdvertisingId = true;
                        advertisingID = AppUtils.getAdvertisingId(FenravoKit.getInstance().getContext());
                    }

                    if(advertisingID != null) {
                        // Stored back so later requests reuse the id without another lookup.
                        FenravoKit.getInstance().setAdvertisingId(advertisingID);
                        BasicClientCookie adIdBck = new BasicClientCookie("AndroidAdvertisingID", advertisingID);
                        adIdBck.setDomain(httpGet.getURI().getHost());
                        sClient.getCookieStore().addCookie(adIdBck);
                    }

                } catch (InitializationException e) {
                    e.printStackTrace();
                }
            }

            // Codes {"bt", "loc1"} become "bt,loc1".
            StringBuilder ooBuilder = new StringBuilder();

            // optOuts must be non-null. An empty array produces an empty FenravoOO cookie value.
            for(int i = 0; i < optOuts.length; i++) {
                if(i != 0) {
                    ooBuilder.append(",");
                }
                ooBuilder.append(optOuts[i]);
            }

            BasicClientCookie bck = new BasicClientCookie("FenravoOO", ooBuilder.toString());
            bck.setDomain(httpGet.getURI().getHost());
            sClient.getCookieStore().addCookie(bck);

            if(analyticsUserAgent != null) {
                httpGet.setHeader("User-Agent", analyticsUserAgent);
            }

            Map<String, String> result = null;
            
            try {
                try {

                    if(Engine.DEBUG) {
                        if(httpGet.getAllHeaders() != null) {
                            for(Header header : httpGet.getAllHeaders()) {
                                Log.d(LOG_TAG, "Setting header: " + header.getName() + "=" + header.getValue());
                            }
                        }
                        Log.d(LOG_TAG, "Executing url: " + httpGet.getURI());
                    }
                    // If the request throws, the exception is printed, result stays null and the
                    // listener gets no calls.
                    response = sClient.execute(httpGet);

                    if (response != null) {

                        if(Engine.DEBUG) {
                            Log.d(LOG_TAG, "Got response " + response.getStatusLine().toString());
                        }

                        try {
                            // The body is parsed whatever the status code.
                            String responseJson = EntityUtils.toString(response.getEntity());
                            result = parseRatasResponse(responseJson);
                        } catch(IOException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // ignore
                }
            } finally {
                if (response != null) {
                    try {
                        // Consuming the entity returns the connection to the shared manager. It
                        // runs in finally so this also happens when reading the body fails.
                        response.getEntity().consumeContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // ignore
                    }
                }
            }

            return result;
        }

        // Flattens a JSON object into string key/value pairs
        private Map<String, String> parseRatasResponse(String responseJson) {
            // The map is returned even when parsing fails. A body that is not a JSON object gives
            // an empty map, and entries put before a failing key are kept.
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                JSONObject json = new JSONObject(responseJson);
                Iterator<String> iterator = json.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, json.getString(key));
                }
            } catch (JSONException e) {
            }
            return map;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // A failed request (null) and an empty map both produce no listener calls.
            if(listener != null && result != null) {
                for(String key : result.keySet()) {
                    String value = result.get(key);
                    listener.onRatasValueChanged(key, value);
                }
            }
        }

    }
}
