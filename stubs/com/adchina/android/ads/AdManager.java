/* Stand-in for the ad network SDK in package com.adchina.android.ads (an outside service, not rebuilt here). */
package com.adchina.android.ads;

/** The SDK's settings: the placeholder ads use none but the full-screen ad space id, the full-screen key. */
public class AdManager {
	static String fullScreenAdspaceId;

	public static void setDebugMode(boolean on) {
	}

	public static void setLogMode(boolean on) {
	}

	public static void setRefershinterval(int seconds) {
	}

	public static void setAppName(String name) {
	}

	public static void setContentTargeting(String keywords) {
	}

	public static void setBirthday(String day) {
	}

	public static void setPostalCode(String code) {
	}

	public static void setTelephoneNumber(String number) {
	}

	public static void setResolution(String widthXHeight) {
	}

	public static void setLoadingImg(int drawableId) {
	}

	public static void setFullScreenTimerTextColor(int color) {
	}

	public static void setShowFullScreenTimer(boolean show) {
	}

	public static void setFullScreenAdspaceId(String id) {
		fullScreenAdspaceId = id;
	}
}
