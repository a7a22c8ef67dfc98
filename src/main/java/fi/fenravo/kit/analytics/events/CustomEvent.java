/*
 * Base for free-form events whose subclasses supply a username and a referer for a given domain.
 */
package fi.fenravo.kit.analytics.events;

public abstract class CustomEvent extends Event {
	
	public CustomEvent() { }
	
	public abstract String getUsername();
	
	public abstract String getReferer(String domain);

	
}
