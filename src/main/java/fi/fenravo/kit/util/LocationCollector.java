package fi.fenravo.kit.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import fi.fenravo.kit.analytics.Engine;

/**
 * Class to handle location updating
 */
public class LocationCollector implements LocationListener {

	/**
	 * Thrown by instance() when it is called before initialize().
	 */
	public static class LocationCollectorInitializationException extends Exception {
		public LocationCollectorInitializationException(String msg) {
			super(msg);
		}
	}
    
	public interface LocationCollectorListener {
		void onLocationUpdated(Location lastLocation);
	}

    /**
     * The same tag is shared by every instance.
     */
    private static final String LOG_TAG = "fi.fenravo.kit.analytics.Engine.LocationCollector";
    private static LocationCollector locationCollectorInstance = null;
	/**
	 * 300 seconds; converted to milliseconds before being passed to requestLocationUpdates.
	 */
	public static final int LOCATION_FETCH_INTERVAL_SEC = 60 * 5; // 5min
    
	private LocationCollectorListener listener;
    // Do not track location at all without user's approval
    private boolean optIn = false;
	
	// Location stuff
	private LocationManager locationManager;
	String currentLocationProvider = null;

	private Context context;
	private Engine engine;
	private Location location = null;

	/**
	 * If the best provider is not the network provider, updates switch to the network provider
	 * after this many seconds.
	 */
	private final int BEST_PROVIDER_TIMEOUT_SEC = 20;
	private final float LOCATION_MIN_DISTANCE = 15;
    
	/**
	 * Starts from the last known GPS fix, falling back to the network provider's fix. Either
	 * lookup may throw or return null, so location can remain null.
	 */
	private LocationCollector(Context context, Engine engine) {
		this.context = context;
		this.engine = engine;
		
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(location == null) {
			try {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Get static instance of Location collector
	 * @return
	 */
	public static LocationCollector instance() throws LocationCollectorInitializationException {
		// initialize() must be called first.
		if(LocationCollector.locationCollectorInstance == null) {
            throw new LocationCollectorInitializationException("Location collector wasn't initialized properly before getting instance");
		}
		return LocationCollector.locationCollectorInstance;
	}
	
	/**
	 * Initialize location collector
	 * @param context
	 */
	public static void initialize(Context context, Engine engine) {
		// Only the first call creates the instance. Later calls ignore their context and engine.
		if(LocationCollector.locationCollectorInstance == null) {
			LocationCollector.locationCollectorInstance = new LocationCollector(context, engine);
		}
	}
	
	/**
	 * Does the user opt-in location collector?
	 * @return
	 */
    public boolean isOptedIn() {
    	return optIn;
    }

    /**
     * User wants or not wants to opt-in for location data collecting
     * @param activate
     * @param handler 
     */
    public void optInOut(boolean activate, Handler handler) {
    	// The flag is set before activate(), because activate() does nothing while opted out.
    	optIn = activate;
    	if (activate) {
    		activate(handler);
    	} else {
    		deactivate();
    	}
    }
    
    /**
     * Get last retrieved location coordinates
     * @return
     */
    public Location getLocation() {
    	return location;
    }
    
    /**
     * Bind location info to listener 
     * @param listener
     */
    public void setListener(LocationCollectorListener listener) {
    	this.listener = listener;
    }
    
    
	/**
	 * Activate location collector
	 * @param handler 
	 */
	public void activate(Handler handler) {
		// Removes any existing registration first, so repeated calls never leave two
		// subscriptions.
		deactivate();
		
		// Do not track location data if not opt-in
        if(!optIn) return;
        
		// Updates best location provider and starts location updates
		Criteria locationCriteria = new Criteria();
		locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setPowerRequirement(Criteria.POWER_HIGH);
		// Only enabled providers are considered. A null result means no updates are requested and
		// the delayed switch is not scheduled.
		currentLocationProvider = locationManager.getBestProvider(locationCriteria, true);
		if(currentLocationProvider != null) {
			// Cast to long before multiplying, so the product is computed in long: 300 * 1000 =
			// 300000 ms.
			long calculatedMs = LOCATION_FETCH_INTERVAL_SEC * (long) 1000;
            locationManager.requestLocationUpdates(currentLocationProvider, calculatedMs, LOCATION_MIN_DISTANCE, this);
	        // Posted to a new Handler bound to the calling thread's Looper, so activate() must be
	        // called on a thread that has one.
	        new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Instance might be null if application is stopped at this point
		            try {
		            	// After the timeout, a non-network provider is swapped for the network
		            	// provider. This happens only if the user is still opted in at that point.
		            	if(!LocationManager.NETWORK_PROVIDER.equals(currentLocationProvider)) {
				            LocationCollector instance = LocationCollector.instance();
		                    // Unregisters the singleton, which is the listener that activate()
		                    // registered when called on the instance.
		                    locationManager.removeUpdates(instance);
			            	if(instance.isOptedIn()) {
				                currentLocationProvider = LocationManager.NETWORK_PROVIDER;
				                locationManager.requestLocationUpdates(instance.currentLocationProvider, 1000 * LOCATION_FETCH_INTERVAL_SEC, LOCATION_MIN_DISTANCE, instance);
			            	}
		            	}
		            } catch (Exception e) {
			            // failed for some other reason, so just ignore it
			            e.printStackTrace();
		            }
				}
	        	
	        }, BEST_PROVIDER_TIMEOUT_SEC * 1000);
		}
	}
	
	/**
	 * Deactivate location collector
	 */
	public void deactivate() {
        locationManager.removeUpdates(this);
	}
	
	/**
	 * Location changed
	 * 
	 * @param location
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.d(LOG_TAG, "Get location with provider:" + currentLocationProvider);
		this.location = location;
		if(listener != null) {
			listener.onLocationUpdated(this.location);
		}
	}
	
	/**
	 * Status of location provider has been changed
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Location provider is enabled
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	/**
	 * Location provider is disabled
	 */
	@Override
	public void onProviderDisabled(String provider) {
        // Only stops updates when the disabled provider is the one currently in use. There is no
        // automatic fallback to another provider.
        if(provider.equals(currentLocationProvider)) {
        	locationManager.removeUpdates(this);
        }
	}
	
	
}
