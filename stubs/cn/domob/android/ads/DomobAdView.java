/* Stand-in for the ad network SDK in package cn.domob.android.ads (an outside service, not rebuilt here). */
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import standin.sdk.PlaceholderAd;

/**
 * Banner view made with the publisher key and the ad size. requestAdForAggregationPlatform asks
 * for an ad; the answer comes later on the main thread: a key holding "silent" never answers, an
 * empty one or one holding "bad" fails, else a placeholder ad is shown and the listener told.
 * The user targeting is taken and not used.
 */
public class DomobAdView extends RelativeLayout {
	private final String key;
	private DomobAdListener listener;

	public DomobAdView(Context context, String key, String size) {
		super(context);
		this.key = key;
	}

	public void setOnAdListener(DomobAdListener listener) {
		this.listener = listener;
	}

	public void setUserGender(String gender) {
	}

	public void setUserBirthdayStr(String birthday) {
	}

	public void setUserPostcode(String postcode) {
	}

	public void requestAdForAggregationPlatform() {
		PlaceholderAd.request(this, key, "DomobAdView", "Domob test ad", Color.rgb(21, 101, 192), ok -> {
			DomobAdListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.onReceivedFreshAd(this);
			else
				l.onFailedToReceiveFreshAd(this);
		});
	}
}
