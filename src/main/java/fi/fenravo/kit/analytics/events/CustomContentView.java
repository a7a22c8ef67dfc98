/*
 * Base for content views whose subclasses supply their own URL and title from a domain;
 * ContentView.getGTMString uses constructTitle in place of the hierarchy path.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

public abstract class CustomContentView extends ContentView {
	
	/**
	 * This form fixes the visibility time at 0 and the event type at Appear.
	 */
	public CustomContentView(String customScreenTitle, ContentView parentRef, ActionRef actionRef, String navPos, String shogunId, String...sectionHierarchy) {
		super(customScreenTitle, parentRef, actionRef, navPos, 0, ViewEventType.Appear, sectionHierarchy);
	}

	public CustomContentView(String customScreenTitle, ContentView parentRef, ActionRef actionRef, String navPos, String username, String shogunId, long visibilityTime, ViewEventType eventType, String...sectionHierarchy) {
		super(customScreenTitle, parentRef, actionRef, navPos, visibilityTime, eventType, sectionHierarchy);
	}

	public abstract String constructUrl(String domain);

	public abstract String constructTitle(String s);

}
