/* Stand-in for the ad network SDK in package com.allyes.a3.sdk.widget (an outside service, not rebuilt here). */
package com.allyes.a3.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allyes.a3.sdk.base.AdListener;
import com.allyes.a3.sdk.base.StatusCode;

/**
 * Banner view; making it asks for an ad with the given key. The answer comes later on the main
 * thread to the listener set by then: a key holding "silent" never answers, an empty one or one
 * holding "bad" gives NO_AD, else a placeholder ad is shown with SUCCESS.
 */
public class AdView extends RelativeLayout {
	private AdListener listener;

	public AdView(Context context, String key) {
		super(context);
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("AdView", "ad request " + (ok ? "answered" : "failed"));
				if (ok) {
					TextView ad = new TextView(getContext());
					ad.setText("AllYes test ad");
					ad.setBackgroundColor(Color.rgb(198, 40, 40));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				AdListener l = listener;
				if (l != null)
					l.onReceiveAdStatus(AdView.this, ok ? StatusCode.SUCCESS : StatusCode.NO_AD);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
}
