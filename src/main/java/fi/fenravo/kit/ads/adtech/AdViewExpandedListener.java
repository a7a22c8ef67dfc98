/*
 * Callbacks for when an ad view expands and when it closes.
 */
package fi.fenravo.kit.ads.adtech;

public interface AdViewExpandedListener {

    public void onAdViewExpanded();
    public void onAdViewClosed();

}
