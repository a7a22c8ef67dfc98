/*
 * Base for events that describe something shown on screen: its section hierarchy, title, a single
 * parent view, visibility time, and whether it appeared, disappeared or was clicked. Flags let a
 * view opt out of particular backends; both Spring backends read ignoreSpring and return early.
 * getGTMString builds a readable path from the hierarchy, custom title and article title. For
 * CustomContentView subclasses it uses their own title instead.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

public abstract class ContentView extends UiEvent {
	
	private static final long serialVersionUID = -5497786868522222219L;
	
	public enum ViewEventType {
		Appear,
		Disappear,
		Click
	}
	
	private String[] sectionHierarchy;	
	private String title;
	private ContentView contentRef;
	private long visibilityTime;
	private ViewEventType eventType;
	private String customTitle;
	/**
	 * When true, both Spring backends drop the event before sending anything.
	 */
	private boolean ignoreSpring;
	private boolean ignoreGTM;
	private String fullCategory;
    private String pageName;
    private String pageType;
	private String pageUrl;
	/**
	 * Both start true and change only through their setters.
	 */
	private boolean sendCategoryId=true;
	private boolean sendFullCategory=true;

    /**
     * Subclasses set this in their own constructors after super returns; ContentView itself never
     * assigns it.
     */
    protected String id;

	public ContentView(String title, ContentView parentRef, ActionRef actionRef, String navPos, long visibilityTime, ViewEventType eventType, String...sectionHierarchy) {
        super(actionRef, navPos);
        this.sectionHierarchy = sectionHierarchy;
		this.title = title;
		// The parent's own parent link is cleared before the parent is stored, so the chain is at
		// most two views deep. This changes the caller's object: after creating C with parent A,
		// A.getContentRef() is null even if it pointed to B.
		if (parentRef != null) {
			parentRef.setContentRef(null);
		}
		this.contentRef = parentRef;
		this.visibilityTime = visibilityTime;
		this.eventType=eventType;
	}
	
	public String[] getSectionHierarchy() {
		return sectionHierarchy;
	}

	public void setSectionHierarchy(String[] sectionHierarchy) {
		this.sectionHierarchy = sectionHierarchy;
	}

	public String getTitle() {
		return title;
	}
	
	public ContentView getContentRef() {
		return contentRef;
	}

	public void setContentRef(ContentView contentRef) {
		this.contentRef = contentRef;
	}

	public long getVisibilityTime() {
		return visibilityTime;
	}

	public void setVisibilityTime(long visibilityTime) {
		this.visibilityTime = visibilityTime;
	}

	public ViewEventType getEventType() {
		return eventType;
	}

	public void setEventType(ViewEventType eventType) {
		this.eventType = eventType;
	}

	public String getCustomTitle() {
		return customTitle;
	}

	public void setCustomTitle(String customTitle) {
		this.customTitle = customTitle;
	}

	public boolean isIgnoreSpring() {
		return ignoreSpring;
	}

	public void setIgnoreSpring(boolean ignoreSpring) {
		this.ignoreSpring = ignoreSpring;
	}

	public boolean isIgnoreGTM() {
		return ignoreGTM;
	}

	public void setIgnoreGTM(boolean ignoreGTM) {
		this.ignoreGTM = ignoreGTM;
	}

    public String getId() {
        return id;
    }

	public String getFullCategory() {
		return fullCategory;
	}

	public void setFullCategory(String fullCategory) {
		this.fullCategory = fullCategory;
	}

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public boolean isSendCategoryId() {
		return sendCategoryId;
	}

	public void setSendCategoryId(boolean sendCategoryId) {
		this.sendCategoryId = sendCategoryId;
	}

	public boolean isSendFullCategory() {
		return sendFullCategory;
	}

	public void setSendFullCategory(boolean sendFullCategory) {
		this.sendFullCategory = sendFullCategory;
	}

	/**
	 * A custom title replaces the whole hierarchy with that one entry, and articles put their
	 * title in front. Example: an ArticleView titled "Goal" with hierarchy {"Sport", "Ice hockey"}
	 * gives "Goal - Ice hockey - Sport - android.news.example".
	 */
	public String getGTMString() {
        String domain = "android.news.example";
		String storyPath;
		if (this instanceof CustomContentView) {
			CustomContentView customContentView = (CustomContentView) this;
			storyPath = customContentView.constructTitle(domain);
		} else {
			storyPath = constructSectionTitle(getCustomTitle() != null ? new String[]{getCustomTitle()} : getSectionHierarchy(), domain);
			if (this instanceof ArticleView) {
				storyPath = getTitle() + " - " + storyPath;
			}
		}
		return storyPath;
    }

    /**
     * Each entry is put in front of what has been built so far, so the result lists the hierarchy
     * deepest first and ends with the domain. A null hierarchy gives the domain alone.
     */
    private String constructSectionTitle(String[] sectionHierarchy, String domain) {
        String url = domain;
        if (sectionHierarchy != null) {
            for (final String section : sectionHierarchy) {
                url = section + " - " + url;
            }
        }
        return url;
    }


}
