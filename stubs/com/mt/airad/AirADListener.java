/* Stand-in for the ad network SDK in package com.mt.airad (an outside service, not rebuilt here). */
package com.mt.airad;

/** Told by an AirAD about its ad. */
public interface AirADListener {
	void onAdReceived();

	void onAdReceivedFailed(int errorCode);

	void onAdBannerShown();

	void onAdContentShow();

	void onAdContentLoadFinished();

	void onAdContentClose();
}
