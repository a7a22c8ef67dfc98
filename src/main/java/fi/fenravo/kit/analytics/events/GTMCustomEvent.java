/*
 * Holds the event, category, action and label strings of one custom event. Its setters return
 * this, so the values can be set in one chain.
 */
package fi.fenravo.kit.analytics.events;

public class GTMCustomEvent extends Event {

	private String event;
	private String category;
	private String action;
	private String label;

	public String getEvent() {
		return event;
	}

	/**
	 * Example: new GTMCustomEvent().setEvent("share").setLabel("menu") leaves category and action
	 * null.
	 */
	public GTMCustomEvent setEvent(String event) {
		this.event = event;
		return this;
	}

	public String getCategory() {
		return category;
	}

	public GTMCustomEvent setCategory(String category) {
		this.category = category;
		return this;
	}

	public String getAction() {
		return action;
	}

	public GTMCustomEvent setAction(String action) {
		this.action = action;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public GTMCustomEvent setLabel(String label) {
		this.label = label;
		return this;
	}
}
