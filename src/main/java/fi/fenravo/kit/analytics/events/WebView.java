package fi.fenravo.kit.analytics.events;

/**
 * A web page opened from the app.
 */
public class WebView extends Event {

	/**
	 * Kept fixed so serialized events of this class stay readable.
	 */
	private static final long serialVersionUID = 7313419470212264593L;

	private String url;

	public WebView(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
