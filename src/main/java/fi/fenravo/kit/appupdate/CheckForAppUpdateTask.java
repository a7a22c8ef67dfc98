/*
 * Checks in the background whether the installed app is older than the versions published in a
 * remote properties file, then shows a dialog on the main thread that offers the store page.
 * doInBackground downloads the file named by the AppUpdateConfig. It compares the app's
 * versionName with the minimum, recommended and latest versions and returns an update type with
 * its message. onPostExecute builds the dialog from that result and from the config kept in a
 * field, so the task must be executed with a config. When no dialog is shown, or the user declines
 * an optional update, the CheckDoneLinstener is told that the check is done.
 */
package fi.fenravo.kit.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import fi.fenravo.kit.appupdate.AppUpdateResult.UpdateType;
import fi.fenravo.kit.util.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class CheckForAppUpdateTask extends AsyncTask<AppUpdateConfig, Void, AppUpdateResult> {

	/**
	 * The file may also hold an entry named after a key plus ".description", such as
	 * "version.minimum.description", which supplies the dialog message for that case.
	 */
	private static final String KEY_LATEST = "version.latest";
	private static final String KEY_RECOMMENDED = "version.recommended";
	private static final String KEY_MINIMUM = "version.minimum";
	private Activity activity;
	private CheckDoneLinstener checkDoneListener;
	private AppUpdateConfig config;

	/**
	 * Called on the main thread when the flow can go on: right away if there is nothing to show,
	 * or after the user declines an optional update.
	 */
	public interface CheckDoneLinstener {
		public void onCheckDone();
	}
	
	public CheckForAppUpdateTask(Activity activity, CheckDoneLinstener checkDoneListener) {
		this.activity = activity;
		this.checkDoneListener = checkDoneListener;
	}

	@Override
	protected AppUpdateResult doInBackground(AppUpdateConfig... params) {

		HttpURLConnection conn = null;

		try {

			// Only the first config is used. It is kept in a field because onPostExecute needs its
			// dialog texts.
			config = params[0];

			conn = (HttpURLConnection) new URL(config.getPropertiesFileUrl()).openConnection();
			conn.setRequestMethod("GET");
			int rc = conn.getResponseCode();
			Log.d("CheckForAppUpdateTask", "RC: " + rc);

			// Any other status, and any exception below, ends in an UpdateType.None result.
			if (rc == HttpURLConnection.HTTP_OK) {

				Properties versionProperties = new Properties();
				versionProperties.load(conn.getInputStream());

				String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

				// A missing key defaults to "0". compareVersions never finds "0" greater than a
				// version made of non-negative numbers, so that check is skipped.
				String minimumVersion = versionProperties.getProperty(KEY_MINIMUM, "0");
				String recommendedVersion = versionProperties.getProperty(KEY_RECOMMENDED, "0");
				String latestVersion = versionProperties.getProperty(KEY_LATEST, "0");

				Log.d("CheckForAppUpdateTask", "minimum: " +minimumVersion + ", recommended: " + recommendedVersion + ", latest: " + latestVersion);
				
				// Checks run from strictest to loosest, so an app below the minimum gets a forced
				// update even when it is also below the recommended and latest versions.
				if (compareVersions(appVersion, minimumVersion)) {

					Log.d("CheckForAppUpdateTask", "Forced update");
					return new AppUpdateResult(UpdateType.Force, versionProperties.getProperty(KEY_MINIMUM + ".description", config.getDefaultDescription()));

				} else {
					
					if (compareVersions(appVersion, recommendedVersion)) {

						Log.d("CheckForAppUpdateTask", "Recommended update");
						return new AppUpdateResult(UpdateType.Recommend, versionProperties.getProperty(KEY_RECOMMENDED + ".description", config.getDefaultDescription()));
						
					} else {
						
						if (compareVersions(appVersion, latestVersion)) {
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
							String lastShownVersion = preferences.getString("last.version.prompt.shown", "");
							
							// Notify fires once per published latest version. The version is saved
							// before returning, so later checks stay silent until a different
							// latest version appears, even if this dialog never shows.
							if (!lastShownVersion.equals(latestVersion)) {
								Log.d("CheckForAppUpdateTask", "Notify update once");
								preferences.edit().putString("last.version.prompt.shown", latestVersion).commit();
								return new AppUpdateResult(UpdateType.Notify, versionProperties.getProperty(KEY_LATEST + ".description", config.getDefaultDescription()));
							}
							
						}
						
					}
					
				}

			}

		} catch (Exception e) {

			// we can ignore this, but for debugging let's log it as stack trace
			e.printStackTrace();

		} finally {

			if(conn != null) {
				conn.disconnect();
			}
		}
		
		return new AppUpdateResult(UpdateType.None, null);
	}

	/**
	 * If second version is bigger version than first, then current version is smaller
	 * @param firstVersion
	 * @param secondVersion
	 * @return true if second version is greater
	 * @throws Exception 
	 */
	private boolean compareVersions(String firstVersion, String secondVersion) throws Exception {
		Log.d("CheckForAppUpdateTask", "compareVersions: " + firstVersion + ", " + secondVersion);
		String[] firstSplit = firstVersion.split("\\.");
		String[] secondSplit = secondVersion.split("\\.");
		// Starts true because running out of first parts while the second still has more, as with
		// "1.2" against "1.2.1", means the second is greater. Equal versions end false.
		boolean isGreater = true;
			
		// Once the parts so far are equal, the version with parts left is the greater: the first
		// check ends the loop with false when the second version has run out (or both have), the
		// second with true when only the first has.
		for(int i=0; (i <= firstSplit.length-1 || (i != secondSplit.length-1)); i++ ) {

			if(i > secondSplit.length-1) {
				isGreater = false;
				break;
			}

			if (i > firstSplit.length - 1) {
				break;
			}

			// Parts compare as integers, so "1.4" against "1.10" compares 4 with 10 and returns
			// true. A part such as "2-beta" throws NumberFormatException, which doInBackground
			// catches, giving None.
			final int firstVersionInt = Integer.parseInt(firstSplit[i]);
			final int secondVersionInt = Integer.parseInt(secondSplit[i]);
			if(firstVersionInt < secondVersionInt) {
				break;
			}
			else if(firstVersionInt > secondVersionInt) {
				isGreater = false;
				break;
			}	
		}
		return isGreater;
	}

	@Override
	protected void onPostExecute(AppUpdateResult result) {
		
		// A null activity also takes the else branch, so the listener is still called.
		if(result != null && activity != null && result.getType() != UpdateType.None) {
		
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle(config.getAlertTitle());
			alertDialog.setMessage(result.getDescription());
			// Neither the back key nor an outside touch cancels the dialog, so it closes only
			// through its buttons or, for a forced update, the key listener below.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			
			// For every update type, accepting opens the store page and finishes the activity; the
			// listener is not called on this path.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, config.getPositiveButtonText(), new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					try {
						AppUtils.launchMarketForApp(activity, activity.getPackageName());
						dialog.dismiss();
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Only optional updates get a decline button. On the forced path nothing calls the
			// listener.
			if(result.getType() != UpdateType.Force) {
				
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, config.getNegativeButtonText(), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						checkDoneListener.onCheckDone();
					}
				});
				
			} else {
				
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back button pressed. Finish the app
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							activity.finish();
						}
						// Returning false leaves the key event unconsumed; because the dialog is
						// not cancelable, back acts only through this listener.
						return false;
					}
				});
			}
	
			// If show throws, the exception is only printed and the listener is not called.
			try {
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			
			checkDoneListener.onCheckDone();
		}
	}
	
}
