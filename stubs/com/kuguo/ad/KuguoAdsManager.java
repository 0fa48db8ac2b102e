package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Kuguo's ad SDK (an outside service, not rebuilt here): it only lets the app's
 * calls run. recycle() releases nothing and logs the call.
 */
public class KuguoAdsManager {
	private static KuguoAdsManager instance;

	public static synchronized KuguoAdsManager getInstance() {
		if (instance == null)
			instance = new KuguoAdsManager();
		return instance;
	}

	public void recycle(Context context) {
		Log.i("KuguoAdsManager", "recycle " + context.getPackageName());
	}
}
