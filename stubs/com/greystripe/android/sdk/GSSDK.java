/* Stand-in for the ad network SDK in package com.greystripe.android.sdk (an outside service, not rebuilt here). */
package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import standin.sdk.PlaceholderAd;

/**
 * The SDK's entry: initialize takes the app key (an empty one is rejected), which later banner
 * requests and full-screen ads use.
 */
public class GSSDK {
	private static GSSDK sdk;
	final String key;

	private GSSDK(String key) {
		this.key = key;
	}

	public static GSSDK initialize(Context context, String key) {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException("no app key");
		sdk = new GSSDK(key);
		return sdk;
	}

	/** The key of the last initialize, null before any. */
	static String currentKey() {
		GSSDK s = sdk;
		return s == null ? null : s.key;
	}

	/**
	 * Shows a full-screen ad at once (a placeholder; touching it closes it). Returns false and
	 * shows nothing when the key holds "bad" or "silent".
	 */
	public boolean displayAd(Activity activity) {
		if (key.contains("bad") || key.contains("silent")) {
			Log.i("GSSDK", "no full screen ad");
			return false;
		}
		PlaceholderAd.showInWindow(activity, PlaceholderAd.make(activity, "Greystripe test ad", Color.rgb(46, 125, 50)));
		Log.i("GSSDK", "full screen ad shown");
		return true;
	}
}
