/*
 * Pairs a unique id with a Bundle of event attributes.
 */
package fi.fenravo.kit.analytics.events;

import android.os.Bundle;

public class FireEvent extends Event {
	
	private static final long serialVersionUID = 6475759916088362433L;
	
	private String uniqueId;
	/**
	 * The field is transient, so it is not serialized with the event and is null after
	 * deserialization.
	 */
	private transient Bundle eventAttributes;
	
	public FireEvent(String uniqueId, Bundle eventAttributes) {
		super();
		this.uniqueId = uniqueId;
		this.eventAttributes = eventAttributes;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public Bundle getEventAttributes() {
		return eventAttributes;
	}

}
