/*
 * Records an app lifecycle step (launch, close, activation or deactivation) and maps it to an
 * "app_" string for backends. SpringSDK commits a start marker for Launch.
 */
package fi.fenravo.kit.analytics.events;

public class AppEvent extends Event {
	public enum AppEventType {
		Launch,
		Close,
		Activation,
		Deactivation
	}
	
	private static final long serialVersionUID = -5568968720997156220L;
	public final String TYPE_LAUNCH = "app_launch";
	public final String TYPE_CLOSE = "app_close";
	public final String TYPE_ACTIVATION = "app_activation";
	public final String TYPE_DEACTIVATION = "app_deactivation";;
	
	private AppEventType appEventType;
	

	public AppEvent(AppEventType appEventType) {
		this.appEventType = appEventType;
	}
	
	
	public AppEventType getAppEventType() {
		return appEventType;
	}

	public void setAppEventType(AppEventType appEventType) {
		this.appEventType = appEventType;
	}

	/**
	 * Each of the four constants has a case. A null type, which the constructor and the setter
	 * both accept, throws NullPointerException at the switch.
	 */
	@SuppressWarnings("incomplete-switch")
	public String getAppEventTypeString() {
		String s = "";
		switch (getAppEventType()) {
			case Launch:
				s=TYPE_LAUNCH;
				break;
			case Close:
				s=TYPE_CLOSE;
				break;
			case Activation:
				s=TYPE_ACTIVATION;
				break;
			case Deactivation:
				s=TYPE_DEACTIVATION;
				break;
		}
		return s;
	}
	
}
