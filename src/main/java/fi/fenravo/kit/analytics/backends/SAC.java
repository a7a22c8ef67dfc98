/*
 * Turns analytics events into JSON messages and posts them over HTTP to the base.url read from
 * SAC.properties, keeping failed messages in a local cache for later retries. initialize must run
 * first: it reads the required properties, captures app and device details once, starts a session
 * and creates the cache. Each sendData call renews the session after 30 idle minutes, builds a
 * message from the sac, app, device, optional user, ids, events and sent_ts parts, and posts it.
 * It caches the message when the response is not 200, then flushes the cache. createEventMap picks
 * an event-specific builder by runtime type, and a null map drops the event.
 */
package fi.fenravo.kit.analytics.backends;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import fi.fenravo.kit.InitializationException;
import fi.fenravo.kit.FenravoKit;
import fi.fenravo.kit.analytics.Backend;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AdView;
import fi.fenravo.kit.analytics.events.AppEvent;
import fi.fenravo.kit.analytics.events.ArticleView;
import fi.fenravo.kit.analytics.events.ContentView;
import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.OtherContentView;
import fi.fenravo.kit.analytics.events.SearchView;
import fi.fenravo.kit.analytics.events.SectionView;
import fi.fenravo.kit.analytics.events.SettingChangedEvent;
import fi.fenravo.kit.analytics.events.SocialEvent;
import fi.fenravo.kit.analytics.events.WebView;
import fi.fenravo.kit.util.AppUtils;
import fi.fenravo.kit.util.LocationCollector;
import fi.fenravo.kit.util.PropertiesUtils;
import fi.fenravo.kit.util.RatasConnector;
import fi.fenravo.kit.util.SACCacheHelper;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics data in JSON format to a HTTP server specified by parameter
 * base.url in properties file SAC.properties
 */
public class SAC extends BackendBase implements Backend {
	/**
	 * Set by initialize and reused by sendEventsFromQueue, which has no context parameter of its
	 * own.
	 */
	private Context context;
	/**
	 * Guard for the queue flush: the flag is set while a flush runs and lastSent records when it
	 * started.
	 */
	private boolean currentlySending = false;
	private long lastSent = 0;
	/**
	 * 2 * 60 * 1000 = 120,000 ms; a flag still set after this long is ignored, so a flush that
	 * never cleared it cannot block later flushes forever.
	 */
	private long sendingTimeout = 2 * 60 * 1000;
	
    /**
     * Required settings from SAC.properties; initialize throws if any of the three is missing.
     */
    private String baseUrl;
    private String site;
    private String siteId;
    
    /**
     * Captured once in initialize and copied into every message, so a later screen or
     * locale-independent change is not picked up except for lang.
     */
    private String appVersion;
    private String deviceType;
    private String osVersion;
    private String osManufacturer;
    /**
     * deviceId holds ANDROID_ID and userDevId copies it; the id is only written into messages when
     * deviceIdAllowed is true.
     */
    private String deviceId;
    private String deviceScreen;
    private String userDevType;
    private String userDevId;
    
    /**
     * sessionId is a random UUID; lastUseTime is the time of the last sendData call and decides
     * when a new session starts.
     */
    private String sessionId;
    private long lastUseTime;
    
    private static final String LOG_TAG = "fi.fenravo.kit.analytics.SAC";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. thirty minutes of inactivity.
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000;
    private static final String SAC_VERSION = "0.8";
    
    /**
     * Stores messages whose post did not return 200; created last in initialize, so sendData
     * depends on initialize having completed.
     */
    private SACCacheHelper cacheHelper;
    
	@Override
	public void initialize(Context context) throws BackEndInitializationException {
        this.context = context;

		// Properties are checked in this order and the first missing one aborts initialization
		// with its own message.
		Properties props = PropertiesUtils.readProperties("SAC.properties", this.context);
		if (props == null)
			throw new BackEndInitializationException("Could not read assets/SAC.properties");
		this.baseUrl = props.getProperty("base.url");
		if (this.baseUrl == null)
			throw new BackEndInitializationException("base.url not set in assets/SAC.properties");
		this.site = props.getProperty("site");
		if (this.site == null)
			throw new BackEndInitializationException("site not set in assets/SAC.properties");
		this.siteId = props.getProperty("siteId");
		if (this.siteId == null)
			throw new BackEndInitializationException("siteId not set in assets/SAC.properties");
		
		try {
			// If the package is not found the exception is only printed, appVersion stays null,
			// and createApp's put then leaves "ver" out, because org.json removes a key given a
			// null value.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		deviceType = "mobile";
		osVersion = Build.VERSION.RELEASE;
		osManufacturer = Build.MANUFACTURER;
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel size at initialization time, for example 1080 wide and 1920 high gives
		// "1080x1920".
		deviceScreen = dm.widthPixels + "x" + dm.heightPixels;
		userDevType = "android_device";
		userDevId = deviceId;
		
		// Each initialization starts a fresh session and counts as the first use.
		sessionId = UUID.randomUUID().toString();
		lastUseTime = System.currentTimeMillis();
		
		cacheHelper = new SACCacheHelper(this.context);
		
	}

	@Override
	public void sendData(Context context, Event event, String loginId, Engine.LoginType loginType, 
			boolean deviceIdAllowed, String shogunIdMD5) throws Exception {
		// deviceIdAllowed is stored on the backend so the create* helpers, which read the field,
		// all follow the value given with this call.
		setDeviceIdAllowed(deviceIdAllowed);
		// With lastUseTime at 0 ms, a call at 1,800,001 ms gets a new session id while one at
		// exactly 1,800,000 ms keeps it. lastUseTime is updated before the null check, so even a
		// null event keeps the session alive.
		if (System.currentTimeMillis() > lastUseTime + SESSION_TIMEOUT) {
			sessionId = UUID.randomUUID().toString();
		}
		lastUseTime = System.currentTimeMillis();
		if (event == null) return;
		
		if (event instanceof ContentView) {
			// Appear views of any ContentView are dropped here before any JSON is built.
			if (((ContentView) event).getEventType() == ContentView.ViewEventType.Appear) return;
		}

		JSONObject message = new JSONObject();
		
		JSONObject e = createEvent(event);
		// A null event object means createEventMap found no builder for the type, or the view was
		// not a Disappear.
		if (e == null) {
			android.util.Log.d(LOG_TAG, "event object is null, not sending: " + event);
			return;
		}
		JSONArray events = new JSONArray();
		events.put(e);
				
		message.put("sac", createSac());
		message.put("app", createApp());
		message.put("device", createDevice());
		// The user part needs a non-empty login id or a shogun id, while ids is always sent,
		// possibly as an empty array.
		if ((loginId != null && loginId.length() > 0) || shogunIdMD5 != null)
			message.put("user", createUser(loginId, loginType, shogunIdMD5));
		message.put("ids", createIds(loginId, loginType, shogunIdMD5));
		message.put("events", events);
		// sent_ts marks the moment of posting; it is removed before caching so that the queue
		// flush stamps a fresh value on retry.
		message.put("sent_ts", createTs());
		
        HttpPost httpPost = new HttpPost(baseUrl);
    	String userAgent = RatasConnector.getAnalyticsUserAgent();
    	if (userAgent != null) httpPost.setHeader("User-Agent", userAgent);
    	
    	// Any status other than 200 from execute, including failure codes, puts the message into
    	// the cache.
    	if (execute(httpPost, message, context) != HttpStatus.SC_OK) {
    		message.remove("sent_ts");
    		cacheHelper.addMessage(message);
    	}
    	
    	// The flush runs after every send, successful or not, so cached messages go out with the
    	// next event.
    	sendEventsFromQueue();
	}
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters long; null returns null, and
	 * on any exception the input is returned unchanged.
	 */
	public String encryptString(String stringToEncrypt) {
		if (stringToEncrypt != null) {
			try {
				android.util.Log.d(LOG_TAG, "Original string: " + stringToEncrypt);
				byte[] bytesOfMessage = stringToEncrypt.getBytes("UTF-8");
				android.util.Log.d(LOG_TAG, "Bytes: " + bytesOfMessage);
				
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] hash = md.digest(bytesOfMessage);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < hash.length; i++) {
					// OR-ing with 0x100 forces three hex digits and substring(1,3) keeps the last
					// two, so byte 0x0A becomes "10a" and then "0a", keeping the leading zero.
					sb.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1,3));
				}
				android.util.Log.d(LOG_TAG, "Hash: " + hash);
				android.util.Log.d(LOG_TAG, "Final hash: " + sb.toString());
				stringToEncrypt = sb.toString();
			}
			catch (Exception e) {
				android.util.Log.d(LOG_TAG, "Hashing failed for string " + stringToEncrypt + ", " + e.getMessage());
			}
		}
		return stringToEncrypt;
	}
		
		public void sendEventsFromQueue() {
			// Skip while another send is in progress, unless it has timed out
			if (currentlySending == true && System.currentTimeMillis() <= lastSent + sendingTimeout) return;
			currentlySending = true;
			lastSent = System.currentTimeMillis();
			// A null result means the cache has nothing to send, so the flag is cleared at once.
			ArrayList<Pair<Integer, JSONObject>> queue = cacheHelper.getMessages();
			if (queue == null) {
				android.util.Log.d(LOG_TAG, "Queue is empty");
				currentlySending = false;
				return;
			}
			
			// Messages are posted one by one; only those answered with 200 are deleted, the rest
			// stay cached for the next flush.
			for (Pair<Integer, JSONObject> message : queue) {
				HttpPost httpPost = new HttpPost(baseUrl);

				try {
					// A JSONException here is only printed and the message is still posted without
					// a fresh timestamp.
					message.second.put("sent_ts", createTs());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (execute(httpPost, message.second, context) == HttpStatus.SC_OK) {
					cacheHelper.deleteMessage(message.first);
				}
			}

			// The flag is cleared only after the whole queue has been tried.
			currentlySending = false;
		}
	
    /**
     * Create JSON object for "sac" parameter
     * 
     * @return JSONObject for "sac" parameter
     * @throws JSONException
     */
    public JSONObject createSac() throws JSONException {
    	JSONObject sac = new JSONObject();
    	// Fixed library block, identical in every message.
    	sac.put("lib_ver", SAC_VERSION);
    	sac.put("topic", "sat20-fenravo");
    	return sac;
    }
	
    /**
     * Create JSON object for "app" parameter
     * 
     * @return JSONObject for "app" parameter
     * @throws JSONException
     */
	public JSONObject createApp() throws JSONException {
		JSONObject app = new JSONObject();
		// Values come from SAC.properties and the package version read in initialize.
		app.put("sit", site);
		app.put("id", siteId);
		app.put("ver", appVersion);
		return app;
	}
	
    /**
     * Create JSON object for "device" parameter
     * 
     * @return JSONObject for "device" parameter
     * @throws JSONException
     */
	public JSONObject createDevice() throws JSONException {
		JSONObject device = new JSONObject();
		JSONObject os = new JSONObject();
		os.put("name", "Android");
		os.put("ver", osVersion);
		os.put("family", "linux");
		os.put("manufacturer", osManufacturer);
		device.put("type", deviceType);
		device.put("os", os);
		// uniqID is included only when device ids are allowed for the current call.
		if (deviceIdAllowed == true)
		{
			device.put("uniqID", deviceId);
		}
		device.put("screen", deviceScreen);
		// Read at send time, so a locale change shows up at once, for example as "fi_FI".
		device.put("lang", Locale.getDefault().toString());
		return device;
	}

    /**
     * Create JSON object for "user" parameter
     * 
     * @param loginId
     * @param loginType
     * @param shogunIdMD5
     * @return JSONObject for "user" parameter
     * @throws JSONException
     */
	public JSONObject createUser(String loginId, Engine.LoginType loginType, String shogunIdMD5) throws JSONException {
		JSONObject user = new JSONObject();
		JSONObject login = new JSONObject();
		JSONObject dev = new JSONObject();

		// cryptedId stays null for a null or empty login id; an unlisted loginType leaves
		// typeString null.
		String cryptedId = null;
		String typeString = null;
		if (loginId != null && loginId.length() > 0) {
			cryptedId = encryptString(loginId);
			android.util.Log.d(LOG_TAG, "Crypted login id =" + cryptedId);
		}
		else android.util.Log.d(LOG_TAG, "login id doesn't exist");
		
		switch (loginType) {
			case LOGIN_TYPE_SHOGUN: typeString = "shogun"; break;
			case LOGIN_TYPE_OTHER: typeString = "other"; break;
		}
		
		// A shogun id overrides both the type and the id, even when a login id was given.
		if (shogunIdMD5 != null) {
			typeString = "shogun";
			cryptedId = shogunIdMD5;
		}
		
		// Null type or id values are simply left out of the JSON by org.json's put.
		login.put("type", typeString);
		login.put("id", cryptedId);
		dev.put("type", userDevType);
		if (deviceIdAllowed == true)
		{
			dev.put("id", deviceId);
		}
		// The login object is added for any non-null login id, and for a shogun id without one.
		if (loginId != null || shogunIdMD5 != null) user.put("login", login);
		user.put("dev", dev);

		return user;
	}
	
	/**
	 * Static, so the AppUtils lookup is attempted at most once per process; later calls rely on
	 * the value held by FenravoKit.
	 */
	private static boolean triedToReadAdvertisingId = false;
	
    /**
     * Create JSON array for "ids" parameter
     * 
     * @param loginId
     * @param loginType
     * @param shogunIdMD5
     * @return JSONArray for "ids" parameter
     * @throws JSONException
     */
	public JSONArray createIds(String loginId, Engine.LoginType loginType, String shogunIdMD5) throws JSONException {
		JSONArray ids = new JSONArray();
		JSONObject login = new JSONObject();
		JSONObject androidID = new JSONObject();
		JSONObject androidAdvertisingID = new JSONObject();
		
		String cryptedId = null;
		String typeString = null;
		// Same login resolution as createUser, so both parts name the same login.
		if (loginId != null && loginId.length() > 0) {
			cryptedId = encryptString(loginId);
			android.util.Log.d(LOG_TAG, "Crypted login id =" + cryptedId);
		}
		else android.util.Log.d(LOG_TAG, "login id doesn't exist");
		
		switch (loginType) {
			case LOGIN_TYPE_SHOGUN: typeString = "shogun"; break;
			case LOGIN_TYPE_OTHER: typeString = "other"; break;
		}
		
		if (shogunIdMD5 != null) {
			typeString = "shogun";
			cryptedId = shogunIdMD5;
		}
		
		// Unlike createUser, the login entry is added only when an id exists, so an empty array is
		// possible.
		if (cryptedId != null) {
			login.put("type", typeString);
			login.put("id", cryptedId);
			ids.put(login);
		}
		if (deviceIdAllowed == true)
		{
			androidID.put("id", deviceId);
			androidID.put("type", "AndroidID");
			ids.put(androidID);
			
			String advertisingId;
			try {
				// Prefers the advertising id already held by FenravoKit and reads it from AppUtils
				// only on the first miss.
				advertisingId = FenravoKit.getInstance().getAdvertisingId();
				if (advertisingId == null && triedToReadAdvertisingId == false) {
					triedToReadAdvertisingId = true;
					advertisingId = AppUtils.getAdvertisingId(FenravoKit.getInstance().getContext());
				}
				if (advertisingId != null) {
					androidAdvertisingID.put("id", advertisingId);
					androidAdvertisingID.put("type", "AndroidAdvertisingID");
					ids.put(androidAdvertisingID);
				}
			} catch (InitializationException e) {
				e.printStackTrace();
			}
		}
		return ids;
    }
	
	/**
	 * Return timestamp
	 * 
	 * @return timestamp in format yyyy-mm-dd HH:mm:ss.SSS+hhmm
	 */
	public String createTs() {
		Date currentDate = new Date();
		// "HH" is the 24-hour clock, so 13:05 formats as 13:05; Z gives an offset such as +0200.
		// Locale.US keeps the digits ASCII whatever the device's locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
		// A new formatter is created per call, and the output looks like "13:05:09.042+0200" after
		// the date part.
		return df.format(currentDate);
	}
	
    /**
     * Create JSON object for "events" parameter
     * 
     * @param e
     * @return JSONObject for "events" parameter
     * @throws JSONException
     */
    public JSONObject createEvent(Event e) throws JSONException {
    	JSONObject event = new JSONObject();
    	// Common fields are set first and the event-specific keys are copied on top afterwards.
    	event.put("ts", createTs());
    	
		JSONObject location = createLocation();
		if (location != null) event.put("location", location);
    	
    	event.put("cha", "app");
    	event.put("session_id", sessionId);
    	
    	// A null map makes the whole event null, which sendData treats as "do not send".
    	HashMap<String, Object> eventMap = createEventMap(e);
    	android.util.Log.d("SAC", "Created event map");
    	if (eventMap != null) {
			Set<String> mapKeys = eventMap.keySet();
			for (String key : mapKeys) {
				android.util.Log.d("SAC", key + ":" + eventMap.get(key));
				// A null map value, such as a missing category, is passed to put, and org.json
				// then omits that key.
				event.put(key, eventMap.get(key));
			}
    	}
    	else event = null;
    	
    	return event;
    }
    
	public JSONObject createLocation() throws JSONException {
		Location l;
		try {
			// Returns null when the user has not opted in, no fix is available, or the collector
			// is not initialized, so location is optional.
			if (LocationCollector.instance().isOptedIn() == false) {
				return null;
			}
			l = LocationCollector.instance().getLocation();
			if (l == null) {
				return null;
			}
		} catch (LocationCollector.LocationCollectorInitializationException e) {
			return null;
		}
		
		JSONObject location = new JSONObject();
		location.put("lat", l.getLatitude());
		location.put("lng", l.getLongitude());
		// Accuracy is Location's radius in meters.
		location.put("acc", l.getAccuracy());
		return location;
	}

    
    /**
     * ContentView subclasses are tested before the other types; article, section and other-content
     * views produce a map only for Disappear, ad views decide inside createAdEventMap, and any
     * unmatched type returns null.
     */
    public HashMap<String, Object> createEventMap(Event e) {
    	HashMap<String, Object> eventMap = null;
    	if (e instanceof ContentView) {
    		ContentView contentViewEvent = (ContentView) e;
    		if (contentViewEvent instanceof ArticleView) {
    			ArticleView av = (ArticleView) e;
    			if (av.getEventType() == ContentView.ViewEventType.Disappear) eventMap = createArticleEventMap(av);
    		}
    		else if (contentViewEvent instanceof AdView) {
    			eventMap = createAdEventMap((AdView) e);
    		}
    		else if (contentViewEvent instanceof SectionView) {
    			SectionView sv = (SectionView) e;
    			if (sv.getEventType() == ContentView.ViewEventType.Disappear) eventMap = createSectionEventMap(sv);
    		}
    		else if (contentViewEvent instanceof OtherContentView) {
    			OtherContentView ov = (OtherContentView) e;
    			if (ov.getEventType() == ContentView.ViewEventType.Disappear) eventMap = createOtherContentEventMap(ov);
    		}
    	}
    	else if (e instanceof SocialEvent) {
    		eventMap = createSocialEventMap((SocialEvent) e);
    	}
    	else if (e instanceof SearchView) {
    		eventMap = createSearchEventMap((SearchView) e);
    	}
    	else if (e instanceof WebView) {
    		eventMap = createWebEventMap((WebView) e);
    	}
    	else if (e instanceof AppEvent) {
    		eventMap = createAppEventMap((AppEvent) e);
    	}
    	else if (e instanceof SettingChangedEvent) {
    		eventMap = createSettingChangedEventMap((SettingChangedEvent) e);
    	}
    	
    	return eventMap;
    }
    
    private HashMap<String, Object> createOtherContentEventMap(OtherContentView e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	eventMap.put("type", "content");
    	eventMap.put("cat", concatSectionHierarchy(e.getSectionHierarchy()));
    	// Visibility time goes with the category so the server can attribute time per section.
    	eventMap.put("time", e.getVisibilityTime());
    	return eventMap;
    }

    private HashMap<String, Object> createSettingChangedEventMap(SettingChangedEvent e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	// The setting name becomes the event type and its new value the target.
    	eventMap.put("type", e.getName());
    	eventMap.put("target", e.getNewValue());
    	return eventMap;
    }

    public HashMap<String, Object> createArticleEventMap(ArticleView e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	eventMap.put("type", "content");
    	eventMap.put("time", e.getVisibilityTime());
    	eventMap.put("cat", concatSectionHierarchy(e.getSectionHierarchy()));
    	eventMap.put("cid", e.getId());
    	return eventMap;
    }
    
    public HashMap<String, Object> createSectionEventMap(SectionView e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	// Front-page views send only type "fro" and time, with no category; other sections send
    	// type "content" with their hierarchy.
    	if (e.isFrontPage()) {
    		eventMap.put("type", e.isFrontPage() ? "fro" : "");
    		eventMap.put("time", e.getVisibilityTime());
    	}
    	else {
        	eventMap.put("type", "content");
        	eventMap.put("cat", concatSectionHierarchy(e.getSectionHierarchy()));
        	eventMap.put("time", e.getVisibilityTime());
    	}
    	return eventMap;
    }
    
	public HashMap<String, Object> createSocialEventMap(SocialEvent e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	eventMap.put("type", "social");
    	eventMap.put("action", e.getSocialActionString());
    	eventMap.put("network", e.getSocialNetworkString());
    	eventMap.put("cat", concatSectionHierarchy(e.getSectionHierarchy()));
    	eventMap.put("cid", e.getId());
    	return eventMap;
	}
	
	public HashMap<String, Object> createSearchEventMap(SearchView e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	eventMap.put("type", "search");
    	eventMap.put("terms", e.getTerms());
    	if (e.getCategory() != null)
    		eventMap.put("cat", concatSectionHierarchy(new String[] { e.getCategory() }));
    	return eventMap;
	}
	
	public HashMap<String, Object> createWebEventMap(WebView e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	eventMap.put("type", "click");
    	// Web views are reported as clicks carrying the URL.
    	eventMap.put("url", e.getUrl());
    	return eventMap;
	}
	
	public HashMap<String, Object> createAdEventMap(AdView e) {

    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	String adEventTypeString = "";
    	
    	// Appear returns null and drops the event; Disappear reports "ad_view" with visibility
    	// time, Click reports "ad_click" without it.
    	switch (e.getEventType()) {
    	case Appear: return null;
    	case Disappear: adEventTypeString = "ad_view"; eventMap.put("time", e.getVisibilityTime()); break;
    	case Click: adEventTypeString = "ad_click"; break;
    	}
    	
    	eventMap.put("type", adEventTypeString);
    	
    	eventMap.put("cat", concatSectionHierarchy(e.getSectionHierarchy()));
    	// cid is added only when the ad view carries an id.
    	if (e.getId() != null) eventMap.put("cid", e.getId());
    	
    	 AdView.AdInfo adInfo = e.getAd();
    	 
    	 JSONObject adEventMap = new JSONObject();

    	 // A JSONException leaves the ad object partly filled and it is still attached below.
    	 try {
    		 
    		adEventMap.put("camp", adInfo.campaignId);
     		adEventMap.put("crea", adInfo.creativeVersionId);
     		// Width 300 and height 250 give "300x250"; Locale.US keeps the digits ASCII.
     		adEventMap.put("size", String.format(Locale.US, "%dx%d", adInfo.width, adInfo.height));
     		adEventMap.put("ab", adInfo.testGroup);
     		
     		JSONArray adItems = new JSONArray(); 
     		for (AdView.AdItem item : adInfo.items) {
         		JSONObject adItemObject = new JSONObject();
         		adItemObject.put("shop", item.shopId);
         		adItemObject.put("cat", concatSectionHierarchy(new String[] { item.category }));
         		adItemObject.put("sku", item.sku);
         		adItemObject.put("clicked", item.clicked);
         		adItems.put(adItemObject);
     		}
     		// items is added only when at least one ad item exists.
     		if (adItems.length() > 0) adEventMap.put("items", adItems);
 		} catch (JSONException e1) { }
    	
    	eventMap.put("ad", adEventMap);
    	
    	return eventMap;
    }

	public HashMap<String, Object> createAppEventMap(AppEvent e) {
    	HashMap<String, Object> eventMap = new HashMap<String, Object>();
    	// The type string comes from the event itself, so the set of app event types is defined by
    	// AppEvent.
    	eventMap.put("type", e.getAppEventTypeString());
    	return eventMap;
	}

	public JSONArray concatSectionHierarchy(String[] categories) {
		JSONArray categoryHierarchy = null;
		// Returns null for a null or empty array, so callers' "cat" keys end up omitted; otherwise
		// ["news","local"] keeps the given order.
		if (categories != null && categories.length >= 1) {
			categoryHierarchy = new JSONArray();
			for (String category : categories) {
				categoryHierarchy.put(category);
			}
		}

		return categoryHierarchy;
	}
}
