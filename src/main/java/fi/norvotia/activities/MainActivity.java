/*
 * Serves as the app's root screen. It shows buttons that open sections of another app, or a button
 * to install that app, depending on whether it is installed. When started with an article id, it
 * hands the article to that app, or to a browser if that fails, and closes. While visible, it
 * reports a section view to analytics on resume and a disappear event on pause. After any button
 * click it closes itself half a second later.
 */
package fi.norvotia.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import fi.fenravo.kit.analytics.ActionRef;
import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.ContentView;
import fi.fenravo.kit.analytics.events.GTMCustomEvent;
import fi.fenravo.kit.analytics.events.SectionView;
import fi.norvotia.R;
import fi.norvotia.util.Utils;

import java.util.Locale;

/**
 * Main start activity that takes care of root menu.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String LAUNCH_ARTICLE_VIEW = "launch_article_with_id";
	private static final String EXTRA_FALLBACK_URL = "fallback_url";
	private static final String EXTRA_SEND_ANALYTICS = "send_analytics";
	private static final String EXTRA_REF = "ref";
	private static final String EXTRA_OPEN_ONLY_ARTICLE = "open_only_article";
	/**
	 * onCreate opens an article only when this extra is non-null.
	 */
	private static final String ARTICLE_ID_TO_LAUNCH = "article_id_to_launch";

	private static final String IS_PACKAGE_NAME = "fi.iltasanomat";

	/**
	 * Packs the arguments as extras under the keys above. DeepLinkActivity calls it with ref
	 * "applink", open-only true and no fallback URL.
	 */
	public static Intent getArticleOpeningIntent(Context context,
			String articleId, String ref, boolean sendAnalytics, boolean openOnlyArticle, String fallbackUrl) {
		Intent i = new Intent(context, MainActivity.class);
		i.putExtra(LAUNCH_ARTICLE_VIEW, true);
		i.putExtra(ARTICLE_ID_TO_LAUNCH, articleId);
		i.putExtra(EXTRA_REF, ref);
		i.putExtra(EXTRA_SEND_ANALYTICS, sendAnalytics);
		i.putExtra(EXTRA_OPEN_ONLY_ARTICLE, openOnlyArticle);
		i.putExtra(EXTRA_FALLBACK_URL, fallbackUrl);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate reads "root" to decide whether to send the Launch event, and
		// onDestroy reads it for the Close event, so it must be set before the super call.
		getIntent().putExtra("root", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		String articleId = getIntent().getStringExtra(ARTICLE_ID_TO_LAUNCH);
		if (articleId != null) {
			openArticle(articleId);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			View btnISNorvotia = findViewById(R.id.button_open_is);
			btnISNorvotia
					.setVisibility(View.VISIBLE);

			View btnISDigiNorvotia = findViewById(R.id.button_open_is_digitoday);
			btnISDigiNorvotia.setVisibility(View.VISIBLE);

			View btnISInstall = findViewById(R.id.button_install_is);
			btnISInstall.setVisibility(View.VISIBLE);
			// If the other app is installed, the install button is hidden and both open buttons
			// stay. If not, the main open button is GONE, while the digi button is only INVISIBLE
			// and keeps its space in the layout.
			if (Utils.appInstalledOrNot(this, IS_PACKAGE_NAME)) {
				btnISInstall.setVisibility(View.GONE);
			} else {
				btnISNorvotia.setVisibility(View.GONE);
				btnISDigiNorvotia.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String ref = getIntent().getStringExtra(EXTRA_REF);
		// The ref extra, for example "deeplink" from DeepLinkActivity, becomes a custom ActionRef.
		// Without it the view is sent with no ref.
		sendAnalytics(ref != null ? ActionRef.getCustomInstance(ref) : null, 0);
	}

	/**
	 * startActivity throws when no activity handles the app's link scheme, and the same id is then
	 * opened as a web URL. Both paths finish this activity.
	 */
	private void openArticle(String articleId) {
		try {
			openISArticle(articleId);
			finish();
		}
		catch (Exception e) {
			e.printStackTrace();
			openBrowser(articleId);
			finish();
		}
	}

	private void openISArticle(String articleId) throws Exception {
		String articleURL = "iltasanomat://article/" + articleId;
		Intent articleIntent = new Intent();
		articleIntent.setData(Uri.parse(articleURL));
        articleIntent.setAction(Intent.ACTION_VIEW);
		startActivity(articleIntent);
	}

	private void openBrowser(String articleId) {
		String articleURL = "http://www.business-news.example/a/" + articleId;
		Intent articleIntent = new Intent();
		articleIntent.setData(Uri.parse(articleURL));
		articleIntent.setAction(Intent.ACTION_VIEW);
		startActivity(articleIntent);
	}

	/**
	 * First closes the previous view via sendDisappearEvent, then sends a new SectionView and
	 * records it with its start time. The next sendDisappearEvent can then report visibility in
	 * whole seconds: resumed at t and paused 12.5 s later reports 12.
	 */
	private void sendAnalytics(ActionRef actionRef, final int currentPosition) {
		try {
			sendDisappearEvent();
			String siteName = "";
			String sectionHierarchy[] = new String[2];
			sectionHierarchy[0] = getString(R.string.norvotia);
			// siteName is empty, so the hierarchy is the app string followed by "".
			sectionHierarchy[1] = siteName.toLowerCase(Locale.getDefault());
			SectionView sectionView = new SectionView(
					previousContentView, actionRef, null,
					currentPosition == 0, 0,
					ContentView.ViewEventType.Appear,
					sectionHierarchy);
			// Position 0 gives category "/". Any other position gives "//", because siteName is
			// empty.
			sectionView.setFullCategory(currentPosition == 0 ? "/" : "/" + siteName + "/");
			Engine.send(sectionView);
			previousContentView = sectionView;
			analyticsStartTime = System.currentTimeMillis();

			// Only gesture refs add a GTM event, with the ref's value as its action.
			if (actionRef != null && actionRef.isGesture()) {
				GTMCustomEvent gtmCustomEvent = new GTMCustomEvent();
				gtmCustomEvent.setEvent("eventinfo");
				gtmCustomEvent.setCategory("gesture");
				gtmCustomEvent.setAction(actionRef.getValue());
				Engine.send(gtmCustomEvent);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the SectionView sent in onResume, closing its visibility time.
		sendDisappearEvent();
	}

	@Override
	public void onClick(View v) {
		// Clicks on ids not listed still fall through to the delayed finish below.
		switch (v.getId()) {
			case R.id.button_open_is:
				openIS("norvotia");
				break;
			case R.id.button_install_is:
				openPlayStoreForIS();
				break;
			case R.id.button_open_is_digitoday:
				openIS("digi");
				break;
		}
		// Finish this activity shortly after the click has been handled.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.finish();
			}
		}, 500);
	}

	/**
	 * Opens the given section in the other app through its link scheme, for example "norvotia" or
	 * "digi". If that throws, it falls back to Utils.openISApp.
	 */
	private void openIS(String type) {
		try {
			String deepLinkURL = "iltasanomat://section/" + type;
			Intent deepLinkIntent = new Intent();
			deepLinkIntent.setData(Uri.parse(deepLinkURL));
			deepLinkIntent.setAction(Intent.ACTION_VIEW);
			startActivity(deepLinkIntent);
		} catch (Exception e) {
			e.printStackTrace();
			// Fall back when the deep link can't be opened
			Utils.openISApp(this);
		}
	}

	private void openPlayStoreForIS() {
		Utils.launchMarketForApp(this, IS_PACKAGE_NAME);
	}

}
