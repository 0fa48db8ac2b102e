/* Stand-in for the ad network SDK in package cn.domob.android.ads (an outside service, not rebuilt here). */
package cn.domob.android.ads;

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
 * Banner view made with the publisher key and the ad size. requestAdForAggregationPlatform asks
 * for an ad; the answer comes later on the main thread: a key holding "silent" never answers, an
 * empty one or one holding "bad" fails, else a placeholder ad is shown and the listener told.
 */
public class DomobAdView extends RelativeLayout {
	private final String key;
	private DomobAdListener listener;
	String gender;
	String birthday;
	String postcode;

	public DomobAdView(Context context, String key, String size) {
		super(context);
		this.key = key;
	}

	public void setOnAdListener(DomobAdListener listener) {
		this.listener = listener;
	}

	public void setUserGender(String gender) {
		this.gender = gender;
	}

	public void setUserBirthdayStr(String birthday) {
		this.birthday = birthday;
	}

	public void setUserPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void requestAdForAggregationPlatform() {
		if (key != null && key.contains("silent"))
			return;
		final boolean ok = key != null && key.length() > 0 && !key.contains("bad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("DomobAdView", "ad request " + (ok ? "answered" : "failed"));
				if (ok) {
					TextView ad = new TextView(getContext());
					ad.setText("Domob test ad");
					ad.setBackgroundColor(Color.rgb(21, 101, 192));
					ad.setTextColor(Color.WHITE);
					ad.setGravity(Gravity.CENTER);
					ad.setPadding(16, 16, 16, 16);
					removeAllViews();
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				DomobAdListener l = listener;
				if (l == null)
					return;
				if (ok)
					l.onReceivedFreshAd(DomobAdView.this);
				else
					l.onFailedToReceiveFreshAd(DomobAdView.this);
			}
		});
	}
}
