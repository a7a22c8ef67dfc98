/*
 * Base of every analytics event; it is serializable and keeps a per-instance map of custom string
 * parameters.
 */
package fi.fenravo.kit.analytics.events;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Event implements Serializable {

	private static final long serialVersionUID = 524563578562572l;
	
	private Map<String, String> customParameters= new HashMap<>();

	/**
	 * Adding a name that is already present replaces its value.
	 */
	public void addCustomParameter(String name, String value) {
		customParameters.put(name,value);
	}

	/**
	 * Returns the live map, so changes made by callers affect the event.
	 */
	public Map<String, String> getCustomParameters() {
		return customParameters;
	}
}
