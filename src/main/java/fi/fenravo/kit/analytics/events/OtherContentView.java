/*
 * Builds ContentView instances through six constructors that fill any argument not supplied with
 * null, zero visibility time or ViewEventType.Appear before passing everything to the ContentView
 * constructor.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

public class OtherContentView extends ContentView {
	private static final long serialVersionUID = 6023240182194308154L;

	public OtherContentView(String id, ContentView contentRef,
			ActionRef actionRef, String navPos, long visibilityTime,
			ViewEventType eventType, String... sectionHierarchy) {
		super(id, contentRef, actionRef, navPos, visibilityTime, eventType, sectionHierarchy);
	}
	
	/**
	 * Always records an Appear event with zero visibility time; only the id, the two references,
	 * navPos and the hierarchy reach the superclass.
	 */
	public OtherContentView(String id, ContentView contentRef,
			ActionRef actionRef, String navPos, String username, String shogunId, String... sectionHierarchy) {
		super(id, contentRef, actionRef, navPos, 0, ViewEventType.Appear, sectionHierarchy);
	}

	public OtherContentView(String id, ContentView contentRef,
			ActionRef actionRef) {
		// No hierarchy arguments are given, so the varargs parameter of super receives a
		// zero-length array.
		super(id, contentRef, actionRef, null, 0, ViewEventType.Appear);
	}

	public OtherContentView(String id, ContentView contentRef,
			ActionRef actionRef, long visibilityTime, ViewEventType eventType) {
		super(id, contentRef, actionRef, null, visibilityTime, eventType);
	}

	public OtherContentView(String... sectionHierarchy) {
		// Hierarchy-only form: the id, the content and action references, and navPos are all null.
		super(null, null, null, null, 0, ViewEventType.Appear, sectionHierarchy);
	}

	public OtherContentView(long visibilityTime, ViewEventType eventType,
			String... sectionHierarchy) {
		super(null, null, null, null, visibilityTime, eventType, sectionHierarchy);
	}
}
