/* Stand-in for the ad network SDK in package com.izp.views (an outside service, not rebuilt here). */
package com.izp.views;

/** Asked and told by an IZPView about its ads. */
public interface IZPDelegate {
	boolean shouldRequestFreshAd(IZPView view);

	boolean shouldShowFreshAd(IZPView view);

	void didReceiveFreshAd(IZPView view, int count);

	void didShowFreshAd(IZPView view);

	void errorReport(IZPView view, int errorCode, String errorMsg);

	void didStopFullScreenAd(IZPView view);

	void willLeaveApplication(IZPView view);
}
