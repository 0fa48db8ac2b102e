/* Stand-in for the ad network SDK in package com.adchina.android.ads (an outside service, not rebuilt here). */
package com.adchina.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.sdk.PlaceholderAd;

/**
 * Holds the listener every ad reports to, and runs full-screen ads. startFullScreenAd asks with
 * AdManager's full-screen ad space id; the answer comes later on the main thread to the listener
 * set by then: an id holding "silent" never answers, none or one holding "bad" gives
 * onFailedToReceiveFullScreenAd, else onReceiveFullScreenAd; showFullScreenAd then shows the
 * placeholder ad (touching it closes it).
 */
public class AdEngine {
	private static AdEngine engine;
	private static AdListener listener;
	private final Context context;

	private AdEngine(Context context) {
		this.context = context;
	}

	public static void initAdEngine(Context context) {
		engine = new AdEngine(context);
	}

	/** The engine made by initAdEngine, null before it. */
	public static AdEngine getAdEngine() {
		return engine;
	}

	public static void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/** The listener as it is now (the SDK's views report to it). */
	public static AdListener getAdListener() {
		return listener;
	}

	public void startFullScreenAd() {
		PlaceholderAd.post(AdManager.fullScreenAdspaceId, ok -> {
			Log.i("AdEngine", "full screen request " + (ok ? "answered" : "failed"));
			AdListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.onReceiveFullScreenAd();
			else
				l.onFailedToReceiveFullScreenAd();
		});
	}

	/** Shows the received full-screen ad in parent, or in a full-screen window of its own when null. */
	public void showFullScreenAd(ViewGroup parent) {
		TextView ad = PlaceholderAd.make(context, "AdChina test ad", Color.rgb(183, 28, 28));
		if (parent != null) {
			parent.addView(ad);
			return;
		}
		PlaceholderAd.showInWindow(context, ad);
	}
}
