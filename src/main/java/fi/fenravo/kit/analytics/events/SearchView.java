package fi.fenravo.kit.analytics.events;

/**
 * A search with its terms and, optionally, the category searched in.
 */
public class SearchView extends Event {

	private static final long serialVersionUID = 2880176319443781204L;

	private String terms;
	private String category;

	/**
	 * The category is optional and may be null; terms are stored as given.
	 */
	public SearchView(String terms, String category) {
		this.terms = terms;
		this.category = category;
	}

	public String getTerms() {
		return terms;
	}

	public String getCategory() {
		return category;
	}
}
