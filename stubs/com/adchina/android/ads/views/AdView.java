/* Stand-in for the ad network SDK in package com.adchina.android.ads.views (an outside service, not rebuilt here). */
package com.adchina.android.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdListener;

import standin.sdk.PlaceholderAd;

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
		PlaceholderAd.request(this, adspaceId, "AdView", "AdChina test ad", Color.rgb(183, 28, 28), ok -> {
			AdListener l = AdEngine.getAdListener();
			if (l == null)
				return;
			if (ok)
				l.onReceiveAd(this);
			else
				l.onFailedToReceiveAd(this);
		});
	}
}
