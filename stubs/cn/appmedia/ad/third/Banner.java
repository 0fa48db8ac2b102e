/* Stand-in for the ad network SDK in package cn.appmedia.ad.third (an outside service, not rebuilt here). */
package cn.appmedia.ad.third;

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
 * Banner view; making it asks for an ad with AdManager's app id. The answer comes later on the
 * main thread to the listener set by then: an id holding "silent" never answers, none or one
 * holding "bad" fails, else a placeholder ad is shown.
 */
public class Banner extends RelativeLayout {
	private ViewListener listener;

	public Banner(Context context) {
		super(context);
		final String key = AdManager.aid;
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("Banner", "ad request " + (ok ? "answered" : "failed"));
				if (ok) {
					TextView ad = new TextView(getContext());
					ad.setText("AppMedia test ad");
					ad.setBackgroundColor(Color.rgb(106, 27, 154));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				ViewListener l = listener;
				if (l == null)
					return;
				if (ok)
					l.onReceiveAdSuccess(Banner.this);
				else
					l.onReceiveAdFailed(Banner.this);
			}
		});
	}

	public void setAdListener(ViewListener listener) {
		this.listener = listener;
	}
}
