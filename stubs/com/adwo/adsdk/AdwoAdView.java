/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import standin.sdk.PlaceholderAd;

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
		PlaceholderAd.post(key, ok -> {
			Log.i("AdwoAdView", "ad request " + (ok ? "answered" : "failed") + ", channel " + channelId);
			if (ok)
				PlaceholderAd.show(this, "Adwo test ad", Color.rgb(78, 52, 46));
			AdListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.onReceiveAd(this);
			else
				l.onFailedToReceiveAd(this, new ErrorCode(-25, "no ad for publisher id " + key));
		});
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}
