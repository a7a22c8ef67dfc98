/*
 * Holds the settings for one update check: the address of the version properties file that
 * CheckForAppUpdateTask downloads, and the texts of the dialog it shows.
 */
package fi.fenravo.kit.appupdate;

public class AppUpdateConfig {
	
	private String propertiesFileUrl;
	private String alertTitle;
	private String defaultDescription;
	private String positiveButtonText;
	private String negativeButtonText;
	
	/**
	 * defaultDescription is the dialog message used when the properties file has no description
	 * entry for the matched version.
	 */
	public AppUpdateConfig(String propertiesFileUrl, String alertTitle, String defaultDescription, String positiveButtonText, String negativeButtonText) {
		this.propertiesFileUrl = propertiesFileUrl;
		this.alertTitle = alertTitle;
		this.defaultDescription = defaultDescription;
		this.positiveButtonText = positiveButtonText;
		this.negativeButtonText = negativeButtonText;
	}
	
	public String getPropertiesFileUrl() {
		return propertiesFileUrl;
	}
	
	public String getAlertTitle() {
		return alertTitle;
	}
	
	public String getDefaultDescription() {
		return defaultDescription;
	}

	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	public String getNegativeButtonText() {
		return negativeButtonText;
	}
	
}
