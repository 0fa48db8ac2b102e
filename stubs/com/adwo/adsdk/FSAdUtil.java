/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

import android.content.Context;
import android.util.Log;

import standin.sdk.PlaceholderAd;

/**
 * Loads full-screen ads. loadAd asks with the publisher id; the answer comes later on the main
 * thread to the listener set by then: an id holding "silent" never answers, an empty one or one
 * holding "bad" gives onFailedToReceiveAd, else onReceiveAd with a placeholder FSAd.
 */
public class FSAdUtil {
	private static FSAdUtil instance;
	private SplashAdListener listener;

	public static synchronized FSAdUtil getInstance() {
		if (instance == null)
			instance = new FSAdUtil();
		return instance;
	}

	public void setSplashAdListener(SplashAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(Context context, final String key, boolean testMode) {
		PlaceholderAd.post(key, ok -> {
			Log.i("FSAdUtil", "full screen request " + (ok ? "answered" : "failed"));
			SplashAdListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.onReceiveAd(new FSAd("Adwo test ad"));
			else
				l.onFailedToReceiveAd(new ErrorCode(-25, "no ad for publisher id " + key));
		});
	}
}
