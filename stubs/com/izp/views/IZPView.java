/* Stand-in for the ad network SDK in package com.izp.views (an outside service, not rebuilt here). */
package com.izp.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import standin.sdk.PlaceholderAd;

/**
 * Ad view set up through its public fields. startAdExchange asks for an ad with productID, unless
 * the delegate declines; the answer comes later on the main thread: an id holding "silent" never
 * answers, none or one holding "bad" gives errorReport, else the ad counts up, is shown as a
 * placeholder (if the delegate agrees) and didReceiveFreshAd is called. stopAdExchange drops an
 * answer still pending.
 */
public class IZPView extends RelativeLayout {
	public boolean isDev;
	public String productID;
	/** "1" banner, "2" full screen. */
	public String adType;
	public IZPDelegate delegate;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int count;

	public IZPView(Context context) {
		super(context);
	}

	public void startAdExchange() {
		IZPDelegate d = delegate;
		if (d != null && !d.shouldRequestFreshAd(this))
			return;
		String key = productID;
		PlaceholderAd.post(handler, key, ok -> {
			Log.i("IZPView", "ad request " + (ok ? "answered" : "failed"));
			IZPDelegate dl = delegate;
			if (!ok) {
				if (dl != null)
					dl.errorReport(this, 404, "no ad for product " + key);
				return;
			}
			count++;
			if (dl == null || dl.shouldShowFreshAd(this))
				PlaceholderAd.show(this, "IZP test ad", Color.rgb(173, 20, 87));
			if (dl != null)
				dl.didReceiveFreshAd(this, count);
		});
	}

	public void stopAdExchange() {
		handler.removeCallbacksAndMessages(null);
	}
}
