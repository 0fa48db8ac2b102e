/* Stand-in for the ad network SDK in package cn.appmedia.ad.third (an outside service, not rebuilt here). */
package cn.appmedia.ad.third;

/** Holds the app id that Banners ask with. */
public class AdManager {
	static String aid;

	public static void setAid(String appId) {
		aid = appId;
	}
}
