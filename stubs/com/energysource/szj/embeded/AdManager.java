/* Stand-in for the ad network SDK in package com.energysource.szj.embeded (an outside service, not rebuilt here). */
package com.energysource.szj.embeded;

import android.content.Context;
import android.graphics.Color;

import standin.sdk.PlaceholderAd;

/**
 * The SDK's static entry. initAd takes the app's key (the package name); openAllAdView asks for
 * an ad for the newest AdView. The answer comes later on the main thread to the listener set by
 * then: a key holding "silent" never answers, an empty one or one holding "bad" fails, else a
 * placeholder ad is shown in the AdView.
 */
public class AdManager {
	static AdView adView;
	private static String key;
	private static AdListener listener;

	public static void initAd(Context context, String appKey) {
		key = appKey;
	}

	/** Permission checks are left to the app here. */
	public static void openPermissionJudge() {
	}

	/** Ad slot (id, refresh ms, gravity, x, y): the stand-in has one slot and keeps none of it. */
	public static void addAd(int id, int refreshMillis, int gravity, int x, int y) {
	}

	public static void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public static void openAllAdView() {
		AdView view = adView;
		if (view == null)
			return;
		PlaceholderAd.request(view, key, "AdManager", "AdTouch test ad", Color.rgb(239, 108, 0), ok -> {
			AdListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.receiveAd(view);
			else
				l.failedReceiveAd(view);
		});
	}
}
