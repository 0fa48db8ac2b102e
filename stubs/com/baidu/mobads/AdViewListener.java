/* Stand-in for the ad network SDK in package com.baidu.mobads (an outside service, not rebuilt here). */
package com.baidu.mobads;

/** Told by an AdService about its ad. */
public interface AdViewListener {
	void onAdReady();

	void onAdFailed(String message);

	void onAdShow();

	void onAdSwitch();

	void onAdClick();
}
