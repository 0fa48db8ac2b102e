/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

import java.io.Serializable;

/** A loaded full-screen ad; AdwoSplashAdActivity shows it (it travels in an Intent as "FSAd"). */
public class FSAd implements Serializable {
	private static final long serialVersionUID = 1L;
	final String text;

	FSAd(String text) {
		this.text = text;
	}
}
