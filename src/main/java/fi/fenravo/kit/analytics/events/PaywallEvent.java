/*
 * Pairs a ContentView with three paywall phase strings and a username. Every field is set once in
 * the constructor and only getters are exposed, so these references stay fixed after construction.
 */
package fi.fenravo.kit.analytics.events;

public class PaywallEvent extends Event {
	private static final long serialVersionUID = 7187289023842544121L;
	
    private ContentView contentView;
    private String ajaxfunc;
    private String ajaxphase;
    private String shogphase;
    private String username;

    public PaywallEvent(ContentView contentView, String ajaxfunc, String ajaxphase, String shogphase, String username) {
        this.contentView = contentView;
        this.ajaxfunc = ajaxfunc;
        this.ajaxphase = ajaxphase;
        this.shogphase = shogphase;
        this.username = username;
    }

    public ContentView getContentView() {
        return contentView;
    }

	public String getAjaxfunc() {
		return ajaxfunc;
	}

	public String getAjaxphase() {
		return ajaxphase;
	}

	public String getShogphase() {
		return shogphase;
	}

	public String getUsername() {
		return username;
	}
}
