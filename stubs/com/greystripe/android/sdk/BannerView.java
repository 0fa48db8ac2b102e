/* Stand-in for the ad network SDK in package com.greystripe.android.sdk (an outside service, not rebuilt here). */
package com.greystripe.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner view. refresh asks for an ad with the key given to GSSDK.initialize; the answer comes
 * later on the main thread: a key holding "silent" never answers, none or one holding "bad"
 * fails, else a placeholder ad is shown and the listener told.
 */
public class BannerView extends FrameLayout {
	private BannerListener listener;

	public BannerView(Context context) {
		super(context);
	}

	/** Sets the one listener (null removes it). */
	public void addListener(BannerListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		String key = GSSDK.currentKey();
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("BannerView", "ad request " + (ok ? "answered" : "failed"));
				if (ok) {
					TextView ad = new TextView(getContext());
					ad.setText("Greystripe test ad");
					ad.setBackgroundColor(Color.rgb(46, 125, 50));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				BannerListener l = listener;
				if (l == null)
					return;
				if (ok)
					l.onReceivedAd(BannerView.this);
				else
					l.onFailedToReceiveAd(BannerView.this);
			}
		});
	}
}
