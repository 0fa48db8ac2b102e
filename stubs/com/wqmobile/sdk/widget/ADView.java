/* Stand-in for the ad network SDK in package com.wqmobile.sdk.widget (an outside service, not rebuilt here). */
package com.wqmobile.sdk.widget;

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
		String ids = appId + " " + publisherId;
		if (ids.contains("silent"))
			return;
		final boolean ok = appId != null && appId.length() > 0 && publisherId != null
				&& publisherId.length() > 0 && !ids.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("ADView", "ad request " + (ok ? "answered" : "failed"));
				if (ok) {
					TextView ad = new TextView(getContext());
					ad.setText("WeiQian test ad");
					ad.setBackgroundColor(Color.rgb(0, 121, 107));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				WQCallback cb = callback;
				if (cb == null)
					return;
				if (ok)
					cb.didReceiveAd();
				else
					cb.didFailReceiveAd();
			}
		});
	}

	public void setAdReceiveCallBack(WQCallback callback) {
		this.callback = callback;
	}
}
