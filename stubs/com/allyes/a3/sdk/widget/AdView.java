/* Stand-in for the ad network SDK in package com.allyes.a3.sdk.widget (an outside service, not rebuilt here). */
package com.allyes.a3.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.allyes.a3.sdk.base.AdListener;
import com.allyes.a3.sdk.base.StatusCode;

import standin.sdk.PlaceholderAd;

/**
 * Banner view; making it asks for an ad with the given key. The answer comes later on the main
 * thread to the listener set by then: a key holding "silent" never answers, an empty one or one
 * holding "bad" gives NO_AD, else a placeholder ad is shown with SUCCESS.
 */
public class AdView extends RelativeLayout {
	private AdListener listener;

	public AdView(Context context, String key) {
		super(context);
		PlaceholderAd.request(this, key, "AdView", "AllYes test ad", Color.rgb(198, 40, 40), ok -> {
			AdListener l = listener;
			if (l != null)
				l.onReceiveAdStatus(this, ok ? StatusCode.SUCCESS : StatusCode.NO_AD);
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
}
