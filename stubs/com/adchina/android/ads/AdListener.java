/* Stand-in for the ad network SDK in package com.adchina.android.ads (an outside service, not rebuilt here). */
package com.adchina.android.ads;

import com.adchina.android.ads.views.AdView;

/** Told by the SDK (set on AdEngine) about banner, video and full-screen ads. */
public interface AdListener {
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onRefreshAd(AdView adView);

	void onFailedToRefreshAd(AdView adView);

	boolean OnRecvSms(AdView adView, String body);

	void onReceiveVideoAd();

	void onFailedToReceiveVideoAd();

	void onFailedToPlayVideoAd();

	void onReceiveFullScreenAd();

	void onFailedToReceiveFullScreenAd();

	void onDisplayFullScreenAd();

	void onStartFullScreenLandPage();

	void onEndFullScreenLandpage();
}
