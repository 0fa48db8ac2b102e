/* Stand-in for the ad network SDK in package cn.appmedia.ad.third (an outside service, not rebuilt here). */
package cn.appmedia.ad.third;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import standin.sdk.PlaceholderAd;

/**
 * Banner view; making it asks for an ad with AdManager's app id. The answer comes later on the
 * main thread to the listener set by then: an id holding "silent" never answers, none or one
 * holding "bad" fails, else a placeholder ad is shown.
 */
public class Banner extends RelativeLayout {
	private ViewListener listener;

	public Banner(Context context) {
		super(context);
		PlaceholderAd.request(this, AdManager.aid, "Banner", "AppMedia test ad", Color.rgb(106, 27, 154), ok -> {
			ViewListener l = listener;
			if (l == null)
				return;
			if (ok)
				l.onReceiveAdSuccess(this);
			else
				l.onReceiveAdFailed(this);
		});
	}

	public void setAdListener(ViewListener listener) {
		this.listener = listener;
	}
}
