/*
 * Carries one ad impression or click as a ContentView, plus an AdInfo holding the ad's size,
 * campaign, creative, test group and advertised items. Both constructors store adInfo and id after
 * the parent constructor has run. getEventTypeString maps the view event type to the string a
 * backend sends.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad impression or click. The parent class is given no navPos, so that value is always null here.
 */
public class AdView extends ContentView {

    private static final long serialVersionUID = 3946155230240038075L;

    public static class AdItem {
        public String shopId;
        public String sku;
        public String category;
        public boolean clicked=false;
    }

    public static class AdInfo {
        public int width=0;
        public int height=0;
        public String campaignId;
        public String creativeVersionId;
        public String testGroup;
        /**
         * The list starts empty, so callers can add items without creating one; width and height
         * start at 0.
         */
        public List<AdItem> items =new ArrayList<AdItem>();
    }

    private AdInfo adInfo;

    public final String TYPE_APPEAR = "ad_view_appear";
    public final String TYPE_DISAPPEAR = "ad_view_disappear";
    public final String TYPE_CLICK = "ad_click";

	public AdView(AdInfo adInfo, String id, String title, ContentView parentContentRef, ActionRef actionRef, long visibilityTime, ViewEventType eventType, String...sectionHierarchy) {
		super(title, parentContentRef, actionRef, null, visibilityTime, eventType, sectionHierarchy);
        this.adInfo = adInfo;
        this.id = id;
	}

	/**
	 * Short form for an impression, with visibility time 0 and event type Appear.
	 */
	public AdView(AdInfo adInfo, String id, String title, ContentView parentContentRef, ActionRef actionRef, final String... sectionHierarchy) {
        super(title, parentContentRef, actionRef, null, 0, ViewEventType.Appear, sectionHierarchy);
        this.adInfo = adInfo;
        this.id = id;
	}

	/**
	 * All three ViewEventType constants have a case, so a non-null type never yields the empty
	 * default.
	 */
	@SuppressWarnings("incomplete-switch")
	public String getEventTypeString() {
		String s = "";
		switch (getEventType()) {
			case Appear:
				s=TYPE_APPEAR;
				break;
			case Disappear:
				s=TYPE_DISAPPEAR;
				break;
            case Click:
                s=TYPE_CLICK;
                break;
		}
		return s;
	}

	/**
	 * Returns the stored AdInfo object itself, so changes made through it, or through setAd, are
	 * seen by every later reader of this event.
	 */
	public AdInfo getAd() {
		return adInfo;
	}

	public void setAd(AdInfo adInfo) {
		this.adInfo = adInfo;
	}
}
