/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

/** Told by FSAdUtil how a full-screen ad request ended. */
public interface SplashAdListener {
	void onReceiveAd(FSAd ad);

	void onFailedToReceiveAd(ErrorCode error);
}
