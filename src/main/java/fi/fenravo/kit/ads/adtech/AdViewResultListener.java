package fi.fenravo.kit.ads.adtech;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;

/**
 * Listener that allows to listen the result for banner loads
 */
public interface AdViewResultListener {

	/**
	 * Both callbacks receive the banner whose load finished.
	 */
	public void onSuccess(AdtechBannerView adBanner);

    public void onFailure(AdtechBannerView adBanner);
}
