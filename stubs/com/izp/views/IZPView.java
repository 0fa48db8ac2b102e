/* Stand-in for the ad network SDK in package com.izp.views (an outside service, not rebuilt here). */
package com.izp.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
		final String key = productID;
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("IZPView", "ad request " + (ok ? "answered" : "failed"));
				IZPDelegate d = delegate;
				if (!ok) {
					if (d != null)
						d.errorReport(IZPView.this, 404, "no ad for product " + key);
					return;
				}
				count++;
				if (d == null || d.shouldShowFreshAd(IZPView.this)) {
					TextView ad = new TextView(getContext());
					ad.setText("IZP test ad");
					ad.setBackgroundColor(Color.rgb(173, 20, 87));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				if (d != null)
					d.didReceiveFreshAd(IZPView.this, count);
			}
		});
	}

	public void stopAdExchange() {
		handler.removeCallbacksAndMessages(null);
	}
}
