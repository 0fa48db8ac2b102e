/* Stand-in for the ad network SDK in package com.baidu.mobads (an outside service, not rebuilt here). */
package com.baidu.mobads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import standin.sdk.PlaceholderAd;

/**
 * Making an AdService puts a new AdView into the given container and asks for an ad with the
 * AdView's app id and secret. The answer comes later on the main thread: an id or secret holding
 * "silent" never answers, an empty one or one holding "bad" gives onAdFailed, else the
 * placeholder ad is shown and onAdReady called (requestAdView then hands out the view).
 */
public class AdService {
	private final AdView adView;

	public AdService(Context context, final AdType type, ViewGroup container,
			ViewGroup.LayoutParams params, final AdViewListener listener) {
		adView = new AdView(context);
		container.addView(adView, params);
		String sid = AdView.appSid;
		PlaceholderAd.post(PlaceholderAd.pair(sid, AdView.appSec), ok -> {
			Log.i("AdService", "ad request " + (ok ? "answered" : "failed"));
			if (ok) {
				adView.showAd(type);
				listener.onAdReady();
			} else {
				listener.onAdFailed("no ad for app " + sid + ", code 103");
			}
		});
	}

	public AdView requestAdView() {
		return adView;
	}
}
