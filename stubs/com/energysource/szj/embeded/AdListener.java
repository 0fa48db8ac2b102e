/* Stand-in for the ad network SDK in package com.energysource.szj.embeded (an outside service, not rebuilt here). */
package com.energysource.szj.embeded;

/** Told by AdManager how the ad request for its AdView ended. */
public interface AdListener {
	void receiveAd(AdView adView);

	void failedReceiveAd(AdView adView);
}
