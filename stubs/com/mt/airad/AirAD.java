/* Stand-in for the ad network SDK in package com.mt.airad (an outside service, not rebuilt here). */
package com.mt.airad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import standin.sdk.PlaceholderAd;

/**
 * Banner view using the app id set by setAppID. refreshAD asks for an ad; the answer comes later
 * on the main thread: an id holding "silent" never answers, none or one holding "bad" fails with
 * an error code, else a placeholder ad is shown and the listener told. onDestroy drops answers
 * still pending. The GPS, refresh and background modes are taken and not used.
 */
public class AirAD extends RelativeLayout {
	private static String appId;
	/** Bumped by onDestroy: answers asked for before it are dropped. */
	private static volatile int generation;
	private AirADListener listener;

	public AirAD(Context context) {
		super(context);
	}

	public static void setAppID(String id) {
		appId = id;
	}

	public static void setGPSMode(int mode) {
	}

	public static void onDestroy() {
		generation++;
	}

	public void setRefreshMode(int mode) {
	}

	public void setBannerBGMode(int mode) {
	}

	public void setAirADListener(AirADListener listener) {
		this.listener = listener;
	}

	public void refreshAD() {
		int asked = generation;
		PlaceholderAd.post(appId, ok -> {
			if (asked != generation)
				return;
			Log.i("AirAD", "ad request " + (ok ? "answered" : "failed"));
			if (ok)
				PlaceholderAd.show(this, "AirAD test ad", Color.rgb(0, 131, 143));
			AirADListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.onAdReceived();
			else
				l.onAdReceivedFailed(500);
		});
	}
}
