/*
 * Builds ad banner views from the ADTECH SDK for placements named by a position and a content
 * section, after a one-time setup read from a properties asset. init must run first: it fills the
 * static network settings and keeps the remaining properties as an alias table, and
 * generateAdtechBannerView refuses to work until it has. Each banner request cleans the section
 * names, looks up an alias, sizes the view from the screen density and an available width, and
 * fills an ad configuration with key values from the analytics engine, the caller, tags, app
 * version, advertising id, section and weather. SDK callbacks then grow or shrink the view as ads
 * load or resize, and pass results and expand or close events on to the caller's listeners.
 */
package fi.fenravo.kit.ads.adtech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.LocationReportingMode;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.log.SDKLogLevel;
import com.adtech.mobilesdk.publisher.log.SDKLogger;
import com.adtech.mobilesdk.publisher.model.internal.AdType;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.adtech.mobilesdk.publisher.view.BannerResizeBehavior;
import com.adtech.mobilesdk.publisher.view.BannerResizeProperties;
import com.adtech.mobilesdk.publisher.view.BannerResizeType;
import com.adtech.mobilesdk.publisher.view.internal.AdView;
import com.adtech.mobilesdk.publisher.view.internal.AdViewCallback;

import fi.fenravo.kit.FenravoKit;
import fi.fenravo.kit.ads.AdConstants;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.util.PropertiesUtils;
import fi.fenravo.kit.util.ResizeAnimation;

import java.util.HashMap;
import java.util.Properties;

public class AdtechAdProvider {

	private static final String LOG_TAG = "AdtechAdProvider";

    /**
     * Settings filled by init from the properties file; AD_MAX_SCALE_RATIO can also be overwritten
     * through setAdMaxScaleRatio.
     */
    private static String APP_NAME;
    private static String DOMAIN;
    private static int NETWORK_ID;
    private static int SUBNETWORK_ID;
    private static String DEFAULT_SECTION;
    private static int AD_ORIGINAL_WIDTH;
    private static double AD_MAX_SCALE_RATIO;

    /**
     * Set only at the end of a fully successful init; any earlier throw leaves it false, so banner
     * creation keeps refusing to run.
     */
    private static boolean inited = false;
    /**
     * Properties left after init removes its setting keys; looked up by keys of the form
     * pos_section built in getAlias.
     */
    private static Properties aliases;
    private static String appVersion;

    /**
     * Keeps adKV in step with the engine; it is registered in the static block below, so updates
     * arrive from class load onward.
     */
    private static Engine.EngineListener engineListener = new Engine.EngineListener() {
		@Override
		public void onAdKVChanged(String adKV) {
			AdtechAdProvider.adKV = adKV;
		}
    };
	/**
	 * Static initializers run in textual order, so this first snapshot is taken before the
	 * listener is registered; later changes come through onAdKVChanged.
	 */
	private static String adKV = Engine.getAdKV();
    
    static {
    	Engine.addListener(engineListener);
    }
	
    /**
     * Overwrites the ratio read by init; a later init call replaces it again with the file's
     * value.
     */
    public static void setAdMaxScaleRatio(double ratio) {
    	AD_MAX_SCALE_RATIO = ratio;
    }
    
    /**
     * Tries keys from most to least specific and returns the first hit, or null. Example with pos
     * top, section uutiset, subSection kotimaa and department null: top_uutiset_kotimaa, then
     * top_kotimaa, then top_uutiset, then top_muut. With subSection null the first key is already
     * top_section, so the section step later repeats that same lookup.
     */
    private static String getAlias(String pos, String section, String subSection, String department) {
        String key = pos + "_" + section + (subSection != null ? "_" + subSection : "");
        String alias = aliases.getProperty(key);
        if (alias == null) {
            if (subSection != null) {
                key = pos + "_" + subSection;
                alias = aliases.getProperty(key);
            }
            if (alias == null && department != null) {
                key = pos + "_" + department;
                alias = aliases.getProperty(key);
            }
            if (alias == null) {
                key = pos + "_" + section;
                alias = aliases.getProperty(key);
            }
        }
        // Last fallback, tried whether or not the more specific steps above ran.
        if (alias == null) {
            key = pos + "_muut";
            alias = aliases.getProperty(key);
        }
        return alias;
    }

    /**
     * Normalises a name so it matches alias keys: for example, "Urheilu & Jääkiekko" is
     * lowercased, ä becomes a, the space and ampersand are dropped, and the result is
     * urheilujaakiekko. Null passes through as null.
     */
    private static String cleanSectionName(String name) {
    	if (name == null)
    		return null;
    	
		// Lowercasing comes first so that uppercase Ä, Ö and Å are also caught by the replacements
		// below.
		name = name.toLowerCase();
		name = name.replaceAll("ä", "a");
		name = name.replaceAll("ö", "o");
		name = name.replaceAll("å", "a");
		name = name.replaceAll(" ", "");
		name = name.replaceAll("-", "");
		name = name.replaceAll("_", "");
		name = name.replaceAll("&", "");

    	return name;
    }
    
    /**
     * Reads the default asset adtech.properties.
     */
    public static void init(Context context) throws Exception {
    	init(context, null);
    }
    
    /**
     * Each required key is checked in turn, and the first missing or unparseable one throws with a
     * message naming it. Number parsing failures are rethrown as the same plain Exception; this
     * includes a missing key, which reaches parseInt as null.
     */
    public static void init(Context context, String propertiesFilename) throws Exception {
        // A null filename selects adtech.properties; a null result from the reader is treated as
        // an unreadable file.
        Properties props = PropertiesUtils.readProperties(propertiesFilename == null ? "adtech.properties" : propertiesFilename, context);
        if (props == null) {
            throw new Exception("Could not read assets/adtech.properties");
        }

        APP_NAME = props.getProperty("app.name");
        if (APP_NAME == null) {
            throw new Exception("app.name not set in assets/adtech.properties");
        }
        DOMAIN = props.getProperty("domain");
        if (DOMAIN == null) {
            throw new Exception("domain not set in assets/adtech.properties");
        }
        try {
            NETWORK_ID = Integer.parseInt(props.getProperty("network.id"));
        } catch (Exception e) {
        	e.printStackTrace();
            throw new Exception("network.id not set in assets/adtech.properties");
        }
        try {
            SUBNETWORK_ID = Integer.parseInt(props.getProperty("subnetwork.id"));
        } catch (Exception e) {
        	e.printStackTrace();
            throw new Exception("subnetwork.id not set in assets/adtech.properties");
        }
        DEFAULT_SECTION = props.getProperty("default.section");
        if (DEFAULT_SECTION == null) {
            throw new Exception("default.section not set in assets/adtech.properties");
        }
        try {
        	AD_ORIGINAL_WIDTH = Integer.parseInt(props.getProperty("ad.original.width"));
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new Exception("ad.original.width not set in assets/adtech.properties");
        }
        try {
        	AD_MAX_SCALE_RATIO = Double.parseDouble(props.getProperty("ad.max.scale.ratio"));
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new Exception("ad.max.scale.ratio not set in assets/adtech.properties");
        }

        // Removes the setting keys read above so that the remaining entries serve as the alias
        // table.
        props.remove("domain");
        props.remove("network.id");
        props.remove("subnetwork.id");
        props.remove("default.section");
        props.remove("ad.original.width");
        props.remove("ad.max.scale.ratio");
        aliases = props;
        
        // A failure to read the version is only logged, leaving appVersion unchanged, and does not
        // fail init.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
			e.printStackTrace();
		}

        if (Engine.DEBUG)
        	Log.d(LOG_TAG, "Adtech initialized successfully");
        inited = true;
    }

    /**
     * Convenience overload without tags.
     */
    public static AdtechBannerEventView generateAdtechBannerView(Activity activity, String pos, int adOriginalWidth,
    		int adOriginalHeight, int maxWidth, String contentId, String section, String subSection, String department,
    		boolean animateHeight, boolean sendGeoLocation, boolean useSDKGeolocation, boolean sendWeatherInfo,
    		double latitude, double longitude, int temperature, int weatherSymbol, HashMap<String,String> keyValues,
    		AdViewExpandedListener adViewExpandedListener, AdViewResultListener resultListener) throws Exception {
    	return generateAdtechBannerView(activity, pos, adOriginalWidth, adOriginalHeight, maxWidth, contentId, section,
    			subSection, department, animateHeight, sendGeoLocation, useSDKGeolocation, sendWeatherInfo, latitude,
    			longitude, temperature, weatherSymbol, keyValues, null, adViewExpandedListener, resultListener);
    }

    /**
     * Convenience overload without a result listener.
     */
    public static AdtechBannerEventView generateAdtechBannerView(Activity activity, String pos, int adOriginalWidth,
    		int adOriginalHeight, int maxWidth, String contentId, String section, String subSection, String department,
    		boolean animateHeight, boolean sendGeoLocation, boolean useSDKGeolocation, boolean sendWeatherInfo,
    		double latitude, double longitude, int temperature, int weatherSymbol, HashMap<String,String> keyValues,
    		String[] tags, AdViewExpandedListener adViewExpandedListener) throws Exception {
    	return generateAdtechBannerView(activity, pos, adOriginalWidth, adOriginalHeight, maxWidth, contentId, section,
    			subSection, department, animateHeight, sendGeoLocation, useSDKGeolocation, sendWeatherInfo, latitude,
    			longitude, temperature, weatherSymbol, keyValues, tags, adViewExpandedListener, null);
    }

    /**
     * Convenience overload with neither tags nor a result listener.
     */
    public static AdtechBannerEventView generateAdtechBannerView(Activity activity, String pos, int adOriginalWidth,
    		int adOriginalHeight, int maxWidth, String contentId, String section, String subSection, String department,
    		boolean animateHeight, boolean sendGeoLocation, boolean useSDKGeolocation, boolean sendWeatherInfo,
    		double latitude, double longitude, int temperature, int weatherSymbol, HashMap<String,String> keyValues,
    		AdViewExpandedListener adViewExpandedListener) throws Exception {
    	return generateAdtechBannerView(activity, pos, adOriginalWidth, adOriginalHeight, maxWidth, contentId, section,
    			subSection, department, animateHeight, sendGeoLocation, useSDKGeolocation, sendWeatherInfo, latitude,
    			longitude, temperature, weatherSymbol, keyValues, null, adViewExpandedListener, null);
    }

    /**
     * Convenience overload without key values, tags or a result listener.
     */
    public static AdtechBannerEventView generateAdtechBannerView(Activity activity, String pos, int adOriginalWidth,
    		int adOriginalHeight, int maxWidth, String contentId, String section, String subSection, String department,
    		boolean animateHeight, boolean sendGeoLocation, boolean useSDKGeolocation, boolean sendWeatherInfo,
    		double latitude, double longitude, int temperature, int weatherSymbol, AdViewExpandedListener adViewExpandedListener) throws Exception {
    	return generateAdtechBannerView(activity, pos, adOriginalWidth, adOriginalHeight, maxWidth, contentId, section,
    			subSection, department, animateHeight, sendGeoLocation, useSDKGeolocation, sendWeatherInfo, latitude,
    			longitude, temperature, weatherSymbol, null, null, adViewExpandedListener, null);
    }

    /**
     * Converts pixels using the horizontal dpi divided by the 160 dpi baseline: with xdpi 480, 300
     * px becomes 300 / 3 = 100. A null context returns px unchanged.
     */
    public static int pxToDp(int px, Context context)
	{
		if(context != null) {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		}
		return px;

	}
    
    /**
     * Returns null when no alias matches, so callers must handle a missing banner. Otherwise the
     * view is returned at once, before any ad loads, with height zero until a success callback
     * sizes it. Key-value parameters are added in a fixed order: beacon, engine adKV, caller map,
     * tags, app version, advertising id, section and weather.
     */
    public static AdtechBannerEventView generateAdtechBannerView(final Activity activity, final String pos,
    		int adOriginalWidth, int adOriginalHeight, int maxWidth, String contentId, String section,
    		String subSection, String department, final boolean animateHeight, boolean sendGeoLocation,
    		boolean useSDKGeolocation, boolean sendWeatherInfo, double latitude, double longitude,
    		int temperature, int weatherSymbol, HashMap<String,String> keyValues, final String[] tags,
    		final AdViewExpandedListener adViewExpandedListener, final AdViewResultListener resultListener)
    				throws Exception {

        if (!inited) {
            throw new Exception("AdtechAdProvider.init not called at Application.onCreate");
        }
        
        // Cleaning happens before the alias lookup and the section key values, so both use the
        // normalised names.
        section = cleanSectionName(section);
        subSection = cleanSectionName(subSection);
        department = cleanSectionName(department);

        final String alias = getAlias(pos, section, subSection, department);
        AdtechBannerEventView adtechBannerEventView = null;
        Log.d(LOG_TAG, "generateAdtechBannerView " + pos + " " + section + " " + subSection + " " + department);
        Log.d(LOG_TAG, "=> alias: " + alias);
		if (alias == null) {
			Log.w(LOG_TAG, "No ad alias found for the placement");
		} else {
	    	adtechBannerEventView = new AdtechBannerEventView(activity, contentId);
	        final AdtechBannerView adtechView = adtechBannerEventView.getAdtechBannerView();
	        // calculate the view width and height and position
	        final int finalAdViewWidth;
	        final int adViewHeight;
	        // Stays 1 for the full position, where no sizing is done.
	        float densityRatio = 1;
	
	        // The full position gets zero width and height and no layout params here; the resize
	        // and success callbacks below skip it as well.
	        if (pos.equals(AdConstants.POS_FULL)) {
	            // any size
	            adViewHeight = 0;
	            finalAdViewWidth = 0;
	        } else {
	            // the desired view width = adOriginalWidth*densityRatio
	            densityRatio = activity.getResources().getDisplayMetrics().density;
	            // Example: an ad width of 320 at density 2.0 gives 640 px.
	            int adViewWidth = (int)(adOriginalWidth*densityRatio);
	            // the actual place to view = maxWidth (we reduce the size of the view to match this)
	            if (maxWidth <= 0) {
	            	// A zero or negative maxWidth falls back to the screen's shorter side less
	            	// margins.
	            	maxWidth = getMaxWidth(activity);
	            }

	            Log.d(LOG_TAG, "densityRatio: " + densityRatio);
	            Log.d(LOG_TAG, "adViewWidth: " + adViewWidth);
	            Log.d(LOG_TAG, "maxWidth: " + maxWidth);

	            // if the view is bigger than the maxWidth, set scale to maxwidth/viewwidth
	            if (adViewWidth > maxWidth) {
	                // From Honeycomb on, the view keeps its full width and is scaled visually:
	                // with adViewWidth 640 and maxWidth 600, scale = 1 - 40/640 = 0.9375, which is
	                // 600/640. Older releases lack setScaleX, so there the width itself is cut to
	                // maxWidth.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                    float scale = 1 - ((float)adViewWidth-maxWidth)/adViewWidth;
	                    Log.d(LOG_TAG, "scale: " + scale);
	                    setScale(adtechBannerEventView, scale);
	                } else {
	                    adViewWidth = maxWidth;
	                }
	            }
	
	            // Height 0 keeps the banner collapsed until an ad succeeds and adjustAdSize grows
	            // it.
	            LayoutParams layoutParams = new LayoutParams(adViewWidth, 0);
	            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
	            adtechBannerEventView.setLayoutParams(layoutParams);
	
	            finalAdViewWidth = adViewWidth;
	            // Keeps the ad's aspect ratio in integer math: 640 * 250 / 320 = 500.
	            // adOriginalWidth must be nonzero, or this division throws ArithmeticException. On
	            // the scaled path the height uses the unscaled width.
	            adViewHeight = adViewWidth*adOriginalHeight/adOriginalWidth;
	        }
	
	        // Create Ad Configuration
	        AdtechAdConfiguration adtechAdConfiguration = new AdtechAdConfiguration(APP_NAME);
	        adtechAdConfiguration.setAlias(alias);
	        adtechAdConfiguration.setDomain(DOMAIN);
	        adtechAdConfiguration.setNetworkId(NETWORK_ID);
	        adtechAdConfiguration.setSubnetworkId(SUBNETWORK_ID);
	        adtechAdConfiguration.setHideAfterRefreshInterval(false);
	
	        // The reporting mode is set through static methods of AdtechAdConfiguration, not on
	        // this instance. Only the application mode passes the caller's coordinates along.
	        if (sendGeoLocation) {
	        	if (useSDKGeolocation)
	        		AdtechAdConfiguration.setLocationReportingMode(LocationReportingMode.SDK);
	        	else {
	        		AdtechAdConfiguration.setLocationReportingMode(LocationReportingMode.APPLICATION);
	        		addLocationInfo(activity, latitude, longitude);
	        	}
	        } else {
	        	AdtechAdConfiguration.setLocationReportingMode(LocationReportingMode.DISABLED);
	        }
	
	        // The beacon is added first and then removed from the caller's map, which changes that
	        // map, so the loop over keyValues below does not add it a second time.
	        if (keyValues != null && keyValues.containsKey("beacon")) {
	            adtechAdConfiguration.addKeyValueParameter("beacon", keyValues.get("beacon"));
	            keyValues.remove("beacon");
	        }
	
	        // Add adKV settings
			try {
		        // adKV is a semicolon-separated list of key=value entries whose values may be
		        // comma-separated, and a leading kv is stripped from keys. Example:
		        // kvsport=a,b;city=c adds sport with values a and b, and city with value c.
		        // Entries without exactly one = are skipped, and a parse error is only logged and
		        // ends the loop.
		        if (adKV != null && adKV.length() > 0) {
		        	String[] adkvs = adKV.split(";");
	        		for (String adkv : adkvs) {
	        			String[] keyValue = adkv.split("=");
	        			String key = null;
	        			if (keyValue[0].startsWith("kv")) {
	    		    		key = keyValue[0].replace("kv", "");
	        			} else {
	        				key = keyValue[0];
	        			}
	        			if (keyValue.length == 2) {
	    		    		adtechAdConfiguration.addKeyValueParameter(key, keyValue[1].split(","));
	        			}
	        		}
		    	}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// Additional key-values as a HashMap
			if (keyValues != null) {
				for (String key : keyValues.keySet()) {
					adtechAdConfiguration.addKeyValueParameter(key, keyValues.get(key));
				}
			}
			
			// Additional tags as separate KV parameters
			if (tags != null) {
				// Each tag is added as its own value under the key tag.
				for (String tag : tags)
					adtechAdConfiguration.addKeyValueParameter("tag", tag);
			}
			
			// Add application version
	        adtechAdConfiguration.addKeyValueParameter("appv", appVersion);
	
	        // Add advertising id
	        if (FenravoKit.getInstance().getAdvertisingId() != null && Engine.getInstance().isOptedInDeviceId())
	        	adtechAdConfiguration.addKeyValueParameter("sno", FenravoKit.getInstance().getAdvertisingId());
	        
			// Add section information
	        addSectionInfo(section, subSection, department, adtechAdConfiguration);

	        // Add weather information
	        if (sendWeatherInfo)
	        	addWeatherInfo(activity, adtechAdConfiguration, temperature, weatherSymbol);
	
	        Log.d(LOG_TAG, "Key values: " + adtechAdConfiguration.getExtraKeyValueParams());
	
	        if (Engine.DEBUG)
	        	SDKLogger.setLogLevel(SDKLogLevel.V);
	
			// A final copy is needed for the callback class, because adtechBannerEventView is
			// assigned twice and so cannot be captured directly.
			final AdtechBannerEventView view = adtechBannerEventView;
	        adtechView.setAdConfiguration(adtechAdConfiguration);
			// The callback holds the sizes, alias and listeners captured above for the life of
			// this banner.
			adtechView.setViewCallback(new AdtechBannerViewCallback() {

				// Always accepts the resize as inline with a zero value; the logging shows the
				// size both in pixels and converted through pxToDp.
				@Override
				public BannerResizeBehavior onAdWillResize(BannerResizeProperties p) {
					Log.d("onAdWillResize", "width: " + p.getWidth() + " height: " + p.getHeight());
					Log.d("onAdWillResize", "width dp: " + pxToDp(p.getWidth(), activity) + " height dp: " + pxToDp(p.getHeight(), activity));
					return new BannerResizeBehavior(BannerResizeType.INLINE, 0L);
				}
				
				@Override
				public void onAdDidResize(BannerResizeProperties p) {
					Log.d("onAdDidResize", "width: " + p.getWidth() + " height: " + p.getHeight());
					Log.d("onAdDidResize", "width dp: " + pxToDp(p.getWidth(), activity) + " height dp: " + pxToDp(p.getHeight(), activity));
					// After the SDK's own handling, the wrapper view follows the ad's reported
					// height at the fixed width, without animation, so it can shrink as well as
					// grow.
					super.onAdDidResize(p);
					if (!pos.equals(AdConstants.POS_FULL)) {
						adjustAdSize(view, finalAdViewWidth, p.getHeight(), false);
					}
				}

				@Override
				public void onAdSuccess() {
					super.onAdSuccess();
					Log.i(LOG_TAG, "onAdSuccess " + alias);
					if (!pos.equals(AdConstants.POS_FULL)) {
						// Only grows: a view already at least adViewHeight tall, for example after
						// a resize, is left as it is.
						if (view.getHeight() < adViewHeight) {
							adjustAdSize(view, finalAdViewWidth, adViewHeight, animateHeight);
						}
					}
					// Runs on every success; a refresh whose ad keeps this banner's wrapper is not
					// wrapped again.
					addAdViewCallBacks(adtechView);
					if (resultListener != null)
						resultListener.onSuccess(adtechView);
				}

				// The wrapper last set, so that a callback is wrapped once.
				private AdViewCallback wrapper;

				// Wraps the SDK's existing internal callback so that every event is still
				// forwarded unchanged, while expand and close also reach adViewExpandedListener.
				// Nothing is wrapped when no callback is set or it is already the wrapper, and any
				// failure is only logged.
				private void addAdViewCallBacks(final AdtechBannerView adtechView) {
					try {
						// getAdView returns null when no child is an AdView; the resulting
						// NullPointerException lands in the catch below, and nothing is wrapped.
						final AdView adView = getAdView(adtechView);
						final AdViewCallback parentCallback = adView.getAdViewCallback();
						if (parentCallback != null && parentCallback != wrapper) {
							adView.setAdViewCallback(wrapper = new AdViewCallback() {

								@Override
								public void removeViewFromDummyLayout(View view) {
									parentCallback.removeViewFromDummyLayout(view);
								}

								@Override
								public void onLeave() {
									parentCallback.onLeave();
								}

								@Override
								public void onInterstitialDismiss(View view) {
									parentCallback.onInterstitialDismiss(view);
								}

								@Override
								public void addViewToDummyLayout(View view) {
									parentCallback.addViewToDummyLayout(view);
								}

								@Override
								public BannerResizeBehavior adViewWillResize(BannerResizeProperties properties) {
									return parentCallback.adViewWillResize(properties);
								}

								@Override
								public void adViewStartedVideoPlayback(View view) {
									parentCallback.adViewStartedVideoPlayback(view);
								}

								@Override
								public void adViewShouldResume(View view) {
									parentCallback.adViewShouldResume(view);
								}

								@Override
								public void adViewShouldPause(View view) {
									parentCallback.adViewShouldPause(view);
								}

								@Override
								public void adViewFinishedVideoPlayback(View view) {
									parentCallback.adViewFinishedVideoPlayback(view);
								}

								@Override
								public void adViewDidShow(View view) {
									parentCallback.adViewDidShow(view);
								}

								@Override
								public void adViewDidResize(BannerResizeProperties properties) {
									parentCallback.adViewDidResize(properties);
								}

								@Override
								public void adViewDidLoad(AdView view) {
									parentCallback.adViewDidLoad(view);
								}

								@Override
								public void adViewDidHide(View view) {
									parentCallback.adViewDidHide(view);
								}

								@Override
								public void adViewDidFailLoading(View view, Exception exception) {
									parentCallback.adViewDidFailLoading(view, exception);
								}

								@Override
								public void adViewDidExpand(View view) {
									// Forwards to the SDK first so its own expand handling runs
									// before the app's listener is told.
									Log.i(LOG_TAG, "adViewDidExpand " + alias);
									parentCallback.adViewDidExpand(view);
									if (adViewExpandedListener != null)
										adViewExpandedListener.onAdViewExpanded();
								}

								@Override
								public void adViewDidClose(View view) {
									// Same order as expand: first the SDK's close handling, then
									// the app's listener.
									Log.i(LOG_TAG, "adViewDidClose " + alias);
									parentCallback.adViewDidClose(view);
									if (adViewExpandedListener != null)
										adViewExpandedListener.onAdViewClosed();
								}
								
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAdSuccessWithSignal(int... signals) {
					super.onAdSuccessWithSignal(signals);
					Log.i(LOG_TAG, "onAdSuccess with signals " + alias);
					// Only the first signal is checked. A value of 1 turns on hardware
					// acceleration for the current ad, and a failure doing so is only logged, so
					// the success path continues.
					if (signals != null && signals.length > 0 && signals[0] == 1) {
						Log.i(LOG_TAG, "signal 1, enable hardware acceleration");
						try {
							adtechView.setHardwareAccelerationEnabledForCurrentAd(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					// The rest matches onAdSuccess: grow to the expected height, wrap the
					// callback, then notify the listener.
					if (!pos.equals(AdConstants.POS_FULL)) {
						if (view.getHeight() < adViewHeight) {
							adjustAdSize(view, finalAdViewWidth, adViewHeight, animateHeight);
						}
					}
					addAdViewCallBacks(adtechView);					
					if (resultListener != null)
						resultListener.onSuccess(adtechView);
				}

				@Override
				public void onAdFailure(ErrorCause cause) {
					super.onAdFailure(cause);
					Log.e(LOG_TAG, "onAdFailure " + alias);
					// Stops the banner before telling the listener, which, as on success, receives
					// the inner AdtechBannerView rather than the wrapper view.
					adtechView.stop();
					if (resultListener != null)
						resultListener.onFailure(adtechView);
				}

				@Override
				public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
					// Same handling as onAdFailure; the signals are not inspected.
					super.onAdFailureWithSignal(cause, signals);
					Log.e(LOG_TAG, "onAdFailure " + alias);
					adtechView.stop();
					if (resultListener != null)
						resultListener.onFailure(adtechView);
				}
	
	        });
		}
        return adtechBannerEventView;
    }
    
    /**
     * setScaleX and setScaleY need API 11; the lint warning is suppressed because the only caller
     * checks for Honeycomb first.
     */
    @SuppressLint("NewApi")
	private static void setScale(AdtechBannerEventView adtechBannerEventView, float scale) {
    	adtechBannerEventView.setScaleX(scale);
    	adtechBannerEventView.setScaleY(scale);
    }

	/**
	 * Shows the banner at width w and height h. With animation, the layout starts at height 0 and
	 * ResizeAnimation grows it to h over 200 ms; without it, the height is set at once. The parent
	 * is cast to LinearLayout and made visible too. Any exception, such as a different parent type
	 * or no parent, is swallowed and the remaining steps are skipped.
	 */
	private static void adjustAdSize(AdtechBannerEventView adtechView, int w, int h, boolean animateHeight) {
		try {
			adtechView.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = new LayoutParams(w, !animateHeight ? h : 0);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			adtechView.setLayoutParams(layoutParams);

			if (animateHeight) {
				ResizeAnimation anim = new ResizeAnimation(adtechView, h, w);
				anim.setDuration(200);
				adtechView.startAnimation(anim);
			}

			((LinearLayout) adtechView.getParent()).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// failures while adjusting the layout are ignored
		}
	}

	/**
	 * Adds at most one section key value and reports whether it did. It needs a subSection. For
	 * urheilu it also needs a department and builds the key from the subsection: jaakiekko with
	 * department liiga gives is_urheilu_jaakiekko = liiga. For uutiset, viihde and hyvaolo, the
	 * subsection becomes the value of is_section, for example is_uutiset = kotimaa. Other sections
	 * add nothing.
	 */
	@SuppressWarnings({ "boxing", "unused" })
    private static boolean addSectionInfo(String section, String subSection, String department, AdtechAdConfiguration adtechAdConfiguration) {
    	boolean sectionInfoAdded = false;
        if (subSection != null) {
            String keyName = null;
            String keyValue = null;
            if ("urheilu".equals(section)) {
                if (department == null) {
                    return sectionInfoAdded;
                }
                keyName = "is_urheilu_" + subSection;
                keyValue = department;
            } else if ("uutiset".equals(section)) {
                keyName = "is_uutiset";
                keyValue = subSection;
            } else if ("viihde".equals(section)) {
                keyName = "is_viihde";
                keyValue = subSection;
            } else if ("hyvaolo".equals(section)) {
                keyName = "is_hyvaolo";
                keyValue = subSection;
            }
            if (keyName != null && keyValue != null) {
                adtechAdConfiguration.addKeyValueParameter(keyName, keyValue);
                sectionInfoAdded = true;
            }
        }
        return sectionInfoAdded;
    }

    /**
     * Adds the temp and weather keywords; either one is left out when its mapper returns null.
     */
    private static void addWeatherInfo(Activity activity, AdtechAdConfiguration adtechAdConfiguration, int temperature, int weatherSymbol) {
    	String temp = getTemperatureKeyword(temperature);
        if (temp != null)
            adtechAdConfiguration.addKeyValueParameter("temp", temp);

        String type = getWeatherKeyword(weatherSymbol);
        if (type != null)
            adtechAdConfiguration.addKeyValueParameter("weather", type);
    }

    /**
     * Builds a Location with an empty provider name, stamped with the current time, and hands it
     * to the SDK's static updateLocation.
     */
    private static void addLocationInfo(Activity activity, double latitude, double longitude) {
		Location loc = new Location("");
		loc.setTime(System.currentTimeMillis());
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		AdtechAdConfiguration.updateLocation(loc);
    }

    /**
     * Maps degrees to a bucket string from 0 to 6. Both ends of -20..-10 go to 1, while the other
     * buckets exclude their lower end: -10 gives 1, -9 gives 2, 0 gives 2, 25 gives 5 and 26 gives
     * 6. Every int falls into one bucket, so the final null is never reached.
     */
    public static String getTemperatureKeyword(int temp) {
        if (temp < -20)
            return "0";
        if (temp >= -20 && temp <= -10)
            return "1";
        if (temp > -10 && temp <= 0)
            return "2";
        if (temp > 0 && temp <= 10)
            return "3";
        if (temp > 10 && temp <= 20)
            return "4";
        if (temp > 20 && temp <= 25)
            return "5";
        if (temp > 25)
            return "6";
        return null;
    }

    /**
     * Maps symbol codes to one of four keywords by fixed codes and ranges. Codes outside them,
     * such as 4 or 90, return null, so no weather key is sent.
     */
    public static String getWeatherKeyword(int symbol) {
        if (symbol == 1)
            return "aurinko";
        if (symbol == 2 || symbol == 3 || symbol == 91 || symbol == 92 )
            return "pilvi";
        if ((symbol >= 21 && symbol <= 33) || (symbol >= 61 && symbol <= 64))
            return "vesi";
        if ((symbol >= 41 && symbol <= 53) || (symbol >= 71 && symbol <= 83))
            return "lumi";
        return null;
    }

    /**
     * Uses the shorter screen side, so the result is the portrait width whatever the orientation,
     * less a 20 dp margin on each side. Example: a 1080 by 1920 px screen at density 3 gives a
     * margin of 60 and 1080 - 120 = 960.
     */
    private static int getMaxWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        if (metrics.widthPixels <= metrics.heightPixels) {
            return metrics.widthPixels-2*margin;
        } else {
            return metrics.heightPixels-2*margin;
        }
    }

	/**
	 * Returns false only for an ADTECH_SIMPLE ad. Because getAdType falls back to ADTECH_SIMPLE on
	 * error, a banner with no AdView child also gives false. An exception here, such as a null
	 * type reaching the switch, gives true.
	 */
	public static boolean shouldEnableSwiping(AdtechBannerView adtechView) {
		try {
			AdType adType = getAdType(adtechView);
			Log.i(LOG_TAG, "adType: " + adType);
			switch (adType) {
			case ADTECH_SIMPLE:
				return false;
			default:
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Reads the type from the inner AdView; if none is found, the null dereference is caught and
	 * ADTECH_SIMPLE is returned.
	 */
	public static AdType getAdType(AdtechBannerView adtechView) {
		AdType adType;
		try {
			AdView adView = getAdView(adtechView);
			adType = adView.getAdType();
		} catch (Exception e) {
			e.printStackTrace();
			adType = AdType.ADTECH_SIMPLE;
		}
		return adType;
	}

	/**
	 * Returns the first direct child that is an AdView, or null if there is none or the scan
	 * fails.
	 */
	private static AdView getAdView(AdtechBannerView adtechView) {
		try {
			for (int i = 0 ; i < adtechView.getChildCount() ; i++) {
				View child = adtechView.getChildAt(i);
				if (child instanceof AdView) {
					return (AdView)child;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
