/* Stand-in for the ad network SDK in package com.adchina.android.ads (an outside service, not rebuilt here). */
package com.adchina.android.ads;

/** The SDK's settings, kept as given; the full-screen ad space id is the full-screen key. */
public class AdManager {
	static boolean debugMode;
	static boolean logMode;
	static int refreshInterval;
	static String appName;
	static String contentTargeting;
	static String birthday;
	static String postalCode;
	static String telephoneNumber;
	static String resolution;
	static int loadingImg;
	static int fullScreenTimerTextColor;
	static boolean showFullScreenTimer;
	static String fullScreenAdspaceId;

	public static void setDebugMode(boolean on) {
		debugMode = on;
	}

	public static void setLogMode(boolean on) {
		logMode = on;
	}

	public static void setRefershinterval(int seconds) {
		refreshInterval = seconds;
	}

	public static void setAppName(String name) {
		appName = name;
	}

	public static void setContentTargeting(String keywords) {
		contentTargeting = keywords;
	}

	public static void setBirthday(String day) {
		birthday = day;
	}

	public static void setPostalCode(String code) {
		postalCode = code;
	}

	public static void setTelephoneNumber(String number) {
		telephoneNumber = number;
	}

	public static void setResolution(String widthXHeight) {
		resolution = widthXHeight;
	}

	public static void setLoadingImg(int drawableId) {
		loadingImg = drawableId;
	}

	public static void setFullScreenTimerTextColor(int color) {
		fullScreenTimerTextColor = color;
	}

	public static void setShowFullScreenTimer(boolean show) {
		showFullScreenTimer = show;
	}

	public static void setFullScreenAdspaceId(String id) {
		fullScreenAdspaceId = id;
	}
}
