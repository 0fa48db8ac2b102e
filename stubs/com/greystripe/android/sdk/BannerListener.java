/* Stand-in for the ad network SDK in package com.greystripe.android.sdk (an outside service, not rebuilt here). */
package com.greystripe.android.sdk;

/** Told by a BannerView how its request ended. */
public interface BannerListener {
	void onReceivedAd(BannerView view);

	void onFailedToReceiveAd(BannerView view);
}
