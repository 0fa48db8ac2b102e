/* Stand-in for the ad network SDK in package cn.domob.android.ads (an outside service, not rebuilt here). */
package cn.domob.android.ads;

/** Told by a DomobAdView about its ad. */
public interface DomobAdListener {
	void onReceivedFreshAd(DomobAdView adView);

	void onFailedToReceiveFreshAd(DomobAdView adView);

	void onLandingPageOpening();

	void onLandingPageClose();
}
