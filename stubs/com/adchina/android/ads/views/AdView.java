/* Stand-in for the ad network SDK in package com.adchina.android.ads.views (an outside service, not rebuilt here). */
package com.adchina.android.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdListener;

/**
 * Banner view made with its ad space id. start asks for an ad; the answer comes later on the
 * main thread to AdEngine's listener as it is then: an id holding "silent" never answers, an
 * empty one or one holding "bad" gives onFailedToReceiveAd, else a placeholder ad is shown and
 * onReceiveAd called.
 */
public class AdView extends RelativeLayout {
	private final String adspaceId;

	/** The two flags are taken as given; the stand-in's banner behaves the same for all. */
	public AdView(Context context, String adspaceId, boolean flag1, boolean flag2) {
		super(context);
		this.adspaceId = adspaceId;
	}

	public void start() {
		final String key = adspaceId;
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("AdView", "ad request " + (ok ? "answered" : "failed"));
				if (ok) {
					TextView ad = new TextView(getContext());
					ad.setText("AdChina test ad");
					ad.setBackgroundColor(Color.rgb(183, 28, 28));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				AdListener l = AdEngine.getAdListener();
				if (l == null)
					return;
				if (ok)
					l.onReceiveAd(AdView.this);
				else
					l.onFailedToReceiveAd(AdView.this);
			}
		});
	}
}
