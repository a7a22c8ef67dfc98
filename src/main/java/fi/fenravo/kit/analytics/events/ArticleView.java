/*
 * Describes one article view: the ContentView data plus an id, and optionally a publish date,
 * author and tags. The shorter constructor leaves publishedDate at 0 and author and tags null.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

public class ArticleView extends ContentView {

	private static final long serialVersionUID = 7146301067194276597L;
	private long publishedDate;
	private String author;
	private String[] tags;
	
	
	public ArticleView(String title, String id, ContentView parentContentRef, ActionRef actionRef, long visibilityTime, ViewEventType eventType, String... sectionHierarchy) {
		super(title, parentContentRef, actionRef, null, visibilityTime, eventType, sectionHierarchy);
		this.id = id;
	}

	public ArticleView(String title, String id, long publishedDate, String author, String[] tags, ContentView parentContentRef, ActionRef actionRef, long visibilityTime, ViewEventType eventType, String...sectionHierarchy) {
		super(title, parentContentRef, actionRef, null, visibilityTime, eventType, sectionHierarchy);
		this.id = id;
		this.publishedDate = publishedDate;
		this.author = author;
		this.tags = tags;
	}

	public String getId() {
		return id;
	}

	public long getPublishedDate() {
		return publishedDate;
	}

	public String getAuthor() {
		return author;
	}
	
	/**
	 * Joins the tags with commas and no spaces, so {"sport", "nhl"} gives "sport,nhl". A null or
	 * empty array gives "", and a null entry appears as "null".
	 */
	public String getTags() {
		String s = "";
		if (tags != null && tags.length != 0) {
			String delim = "";
			StringBuilder sb = new StringBuilder();
			for (String i : tags) {
				sb.append(delim).append(i);
				delim = ",";
			}
			s = sb.toString();
		}
		return s;
	}
}
