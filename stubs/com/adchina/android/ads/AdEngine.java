/* Stand-in for the ad network SDK in package com.adchina.android.ads (an outside service, not rebuilt here). */
package com.adchina.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
		final String key = AdManager.fullScreenAdspaceId;
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("AdEngine", "full screen request " + (ok ? "answered" : "failed"));
				AdListener l = listener;
				if (l == null)
					return;
				if (ok)
					l.onReceiveFullScreenAd();
				else
					l.onFailedToReceiveFullScreenAd();
			}
		});
	}

	/** Shows the received full-screen ad in parent, or in a full-screen window of its own when null. */
	public void showFullScreenAd(ViewGroup parent) {
		TextView ad = new TextView(context);
		ad.setText("AdChina test ad");
		ad.setBackgroundColor(Color.rgb(183, 28, 28));
		ad.setTextColor(Color.WHITE);
		ad.setGravity(Gravity.CENTER);
		if (parent != null) {
			parent.addView(ad);
			return;
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(ad);
		dialog.show();
	}
}
