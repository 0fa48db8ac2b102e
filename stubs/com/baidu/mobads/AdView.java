/* Stand-in for the ad network SDK in package com.baidu.mobads (an outside service, not rebuilt here). */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The view an AdService fills; the app id and secret are set once for all views. The ad text
 * takes the view's background and the colour given by setTextColor.
 */
public class AdView extends RelativeLayout {
	static String appSid;
	static String appSec;
	private final TextView text;

	AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(55, 71, 79));
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setPadding(16, 16, 16, 16);
	}

	public static void setAppSid(String sid) {
		appSid = sid;
	}

	public static void setAppSec(String sec) {
		appSec = sec;
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	/** Shows the placeholder ad. */
	void showAd(AdType type) {
		text.setText("Baidu test ad (" + type + ")");
		if (text.getParent() == null)
			addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
