/*
 * Carries a page name and an Android Bundle of page attributes, both set once in the constructor
 * and read back through getters.
 */
package fi.fenravo.kit.analytics.events;

import android.os.Bundle;

public class TrackPageEvent extends Event {
	private static final long serialVersionUID = 9012590962001316683L;
	
	private String pageName;
    private Bundle pageAttributes;

    public TrackPageEvent(String pageName, Bundle pageAttributes) {
        this.pageName = pageName;
        // The Bundle is kept as passed, so later changes the caller makes to it are visible
        // through getPageAttributes.
        this.pageAttributes = pageAttributes;
    }

    public String getPageName() {
        return pageName;
    }

    public Bundle getPageAttributes() {
        return pageAttributes;
    }

}
