/*
 * Records whether geo-targeting is enabled, together with a username. Both values are fixed at
 * construction, and there are no setters.
 */
package fi.fenravo.kit.analytics.events;

public class GeoTargetingEvent extends Event {
	
	private static final long serialVersionUID = 6184316672325599346L;
	
	private boolean geoTargetingEnabled;
	private String username;

	public GeoTargetingEvent(boolean geoTargetingEnabled, String username) {
		super();
		this.geoTargetingEnabled = geoTargetingEnabled;
		this.username = username;
	}

	public boolean isGeoTargetingEnabled() {
		return geoTargetingEnabled;
	}

	public String getUsername() {
		return username;
	}
}
