/* Stand-in for the ad network SDK in package com.wqmobile.sdk.widget (an outside service, not rebuilt here). */
package com.wqmobile.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import standin.sdk.PlaceholderAd;

/**
 * Banner view. Init asks for an ad; the answer comes later on the main thread: an app id or
 * publisher id holding "silent" never answers, an empty one or one holding "bad" fails, else a
 * placeholder ad is shown and the callback told.
 */
public class ADView extends RelativeLayout {
	private WQCallback callback;

	public ADView(Context context) {
		super(context);
	}

	public void Init(String appId, String publisherId, int refreshSeconds, boolean testMode) {
		String key = PlaceholderAd.pair(appId, publisherId);
		PlaceholderAd.request(this, key, "ADView", "WeiQian test ad", Color.rgb(0, 121, 107), ok -> {
			WQCallback cb = callback;
			if (cb == null)
				return;
			if (ok)
				cb.didReceiveAd();
			else
				cb.didFailReceiveAd();
		});
	}

	public void setAdReceiveCallBack(WQCallback callback) {
		this.callback = callback;
	}
}
