/*
 * A ContentView for a section, whose id is taken from the section hierarchy, together with a
 * front-page flag that can be changed after construction.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

public class SectionView extends ContentView {
	private static final long serialVersionUID = 8631780406794636854L;
	
	private boolean isFrontPage = false;
	private long duration = 0L;

	public SectionView(ContentView contentRef, ActionRef actionRef, String navPos,
            boolean isFrontPage, long visibilityTime, ViewEventType eventType, String... sectionHierarchy) {
        // the view id is the deepest section of the hierarchy, or "" when there is none
        super(sectionHierarchy != null && sectionHierarchy.length != 0 ?
            sectionHierarchy[sectionHierarchy.length-1] : "", contentRef, actionRef, navPos, visibilityTime, eventType, sectionHierarchy);
        // The flag is assigned after super(...) because Java requires the superclass call to come
        // first; this assignment replaces the false initializer.
        this.isFrontPage = isFrontPage;
    }

    public boolean isFrontPage() {
        return isFrontPage;
    }

    public void setFrontPage(boolean isFrontPage) {
        this.isFrontPage = isFrontPage;
    }
}
