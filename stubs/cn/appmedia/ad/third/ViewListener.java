/* Stand-in for the ad network SDK in package cn.appmedia.ad.third (an outside service, not rebuilt here). */
package cn.appmedia.ad.third;

import android.view.View;

/** Told by a Banner how its ad request ended. */
public interface ViewListener {
	void onReceiveAdSuccess(View adView);

	void onReceiveAdFailed(View adView);
}
