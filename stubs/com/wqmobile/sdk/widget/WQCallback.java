/* Stand-in for the ad network SDK in package com.wqmobile.sdk.widget (an outside service, not rebuilt here). */
package com.wqmobile.sdk.widget;

/** Told by ADView how its ad request ended. */
public interface WQCallback {
	void didReceiveAd();

	void didFailReceiveAd();
}
