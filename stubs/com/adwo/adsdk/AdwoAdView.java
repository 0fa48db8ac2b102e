/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Banner view; making it asks for an ad with the publisher id. The answer comes later on the
 * main thread to the listener set by then: an id holding "silent" never answers, an empty one or
 * one holding "bad" gives onFailedToReceiveAd(view, error), else a placeholder ad is shown and
 * onReceiveAd called.
 */
public class AdwoAdView extends RelativeLayout {
	private static byte aggChannelId;
	private final byte channelId;
	private AdListener listener;

	public static void setAggChannelId(byte id) {
		aggChannelId = id;
	}

	public AdwoAdView(Context context, final String key, boolean testMode) {
		super(context);
		channelId = aggChannelId;
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("AdwoAdView", "ad request " + (ok ? "answered" : "failed") + ", channel " + channelId);
				if (ok) {
					TextView ad = new TextView(getContext());
					ad.setText("Adwo test ad");
					ad.setBackgroundColor(Color.rgb(78, 52, 46));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				AdListener l = listener;
				if (l == null)
					return;
				if (ok)
					l.onReceiveAd(AdwoAdView.this);
				else
					l.onFailedToReceiveAd(AdwoAdView.this, new ErrorCode(-25, "no ad for publisher id " + key));
			}
		});
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}
