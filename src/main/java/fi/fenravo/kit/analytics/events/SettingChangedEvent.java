package fi.fenravo.kit.analytics.events;

/**
 * A setting the user changed, such as an opt-out, and its new value.
 */
public class SettingChangedEvent extends Event {

	/**
	 * Kept fixed so serialized events of this class stay readable.
	 */
	private static final long serialVersionUID = 6150943027361885114L;

	private String name;
	private String newValue;

	/**
	 * The new value is kept as a string, whatever type the setting has.
	 */
	public SettingChangedEvent(String name, String newValue) {
		this.name = name;
		this.newValue = newValue;
	}

	public String getName() {
		return name;
	}

	public String getNewValue() {
		return newValue;
	}
}
