/* Stand-in for the ad network SDK in package com.allyes.a3.sdk.base (an outside service, not rebuilt here). */
package com.allyes.a3.sdk.base;

import com.allyes.a3.sdk.widget.AdView;

/** Told by an AdView about its ad. */
public interface AdListener {
	void onReceiveAdStatus(AdView adView, StatusCode statusCode);

	void onClick(String info);

	void onDismissScreen();
}
