/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

/** Told by an AdwoAdView about its ads. */
public interface AdListener {
	void onReceiveAd(AdwoAdView adView);

	void onFailedToReceiveAd(AdwoAdView adView);

	void onFailedToReceiveAd(AdwoAdView adView, ErrorCode error);

	void onFailedToReceiveRefreshedAd(AdwoAdView adView);
}
