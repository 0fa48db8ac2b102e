/* Stand-in for the ad network SDK in package com.greystripe.android.sdk (an outside service, not rebuilt here). */
package com.greystripe.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.sdk.PlaceholderAd;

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
		PlaceholderAd.request(this, key, "BannerView", "Greystripe test ad", Color.rgb(46, 125, 50), ok -> {
			BannerListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.onReceivedAd(this);
			else
				l.onFailedToReceiveAd(this);
		});
	}
}
