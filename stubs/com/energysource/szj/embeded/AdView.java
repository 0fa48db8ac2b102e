/* Stand-in for the ad network SDK in package com.energysource.szj.embeded (an outside service, not rebuilt here). */
package com.energysource.szj.embeded;

import android.content.Context;
import android.widget.RelativeLayout;

/** The view AdManager shows its ads in; the newest one made is the one AdManager fills. */
public class AdView extends RelativeLayout {
	/** position: where the ad sits; the stand-in shows it wherever the view is placed. */
	public AdView(Context context, int position) {
		super(context);
		AdManager.adView = this;
	}
}
