/*
 * Holds one content load-time measurement as plain strings: reference, date, tracking event,
 * tracking type, load time and referer. The constructor sets all of them once, and afterwards they
 * are only read.
 */
package fi.fenravo.kit.analytics.events;

public class ContentLoadingTimeEvent extends Event {

	private static final long serialVersionUID = 2543565507805895556L;

	private String ref;
	private String date;
	private String trackingEvent;
	private String trackingType;
	private String loadTime;
	private String referer;
	private String username;
	
	/**
	 * Values are stored exactly as given, with no parsing or checks, so a date or load time in any
	 * format, or null, passes through.
	 */
	public ContentLoadingTimeEvent(String ref, String date, String trackingEvent, String trackingType, String loadTime, String referer) {
		this.ref = ref;
		this.date = date;
		this.trackingEvent = trackingEvent;
		this.trackingType = trackingType;
		this.loadTime = loadTime;
		this.referer = referer;
	}

	public String getRef() {
		return ref;
	}

	public String getDate() {
		return date;
	}

	public String getTrackingEvent() {
		return trackingEvent;
	}

	public String getTrackingType() {
		return trackingType;
	}

	public String getLoadTime() {
		return loadTime;
	}

	public String getReferer() {
		return referer;
	}

	public String getUsername() {
		return username;
	}

}
