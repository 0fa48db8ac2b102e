package com.adsmogo.controller.adsmogoconfigsource;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What one AdsMogoLayout asks ads for: the app id, the ad type (2 banner, 128 full screen), the
 * config mode (express: show a saved config at once and refresh it from the server after), the
 * user's country, city and coordinates, and the configs it holds.
 */
public class AdsMogoConfigCenter {

	/** Configs in memory, shared by all layouts, keyed by appid + adType + countryCode. */
	public static Map<String, AdsMogoConfigData> ramConfig = new ConcurrentHashMap<String, AdsMogoConfigData>();

	/** The configs this layout holds. */
	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();

	private final String appid;
	private final int adType;
	private final boolean expressMode;
	private final int pngSize;
	/**
	 * Volatile, so a value set on one thread is seen by threads reading it for requests, without
	 * locking.
	 */
	private volatile String countryCode;
	private volatile String cityName;
	private volatile String latitudeAndlongitude;

	/**
	 * The country code starts as "cn" when the device language is Chinese, else as the locale's
	 * country in lowercase ("cn" when the locale has none).
	 */
	public AdsMogoConfigCenter(Context context, String appid, int adType, boolean expressMode) {
		this.appid = appid;
		this.adType = adType;
		this.expressMode = expressMode;

		Locale locale = context.getResources().getConfiguration().locale;
		// Chinese maps to "cn" whatever the region, so zh_TW also asks for the "cn" config. A
		// locale with no country falls back to "cn" too.
		if ("zh".equals(locale.getLanguage()) || locale.getCountry().length() == 0) {
			countryCode = "cn";
		} else {
			// Locale.US keeps the lowercasing free of the device's language rules: under a Turkish
			// locale "IT" would otherwise become "ıt", not "it".
			countryCode = locale.getCountry().toLowerCase(Locale.US);
		}

		// DENSITY_LOW is 120 and DENSITY_HIGH is 240. So 120 or less gives 1, 121 to 239 (e.g.
		// 160) gives 2, and 240 and above gives 3.
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			pngSize = 1;
		} else if (dpi < DisplayMetrics.DENSITY_HIGH) {
			pngSize = 2;
		} else {
			pngSize = 3;
		}
	}

	public String getAppid() {
		return appid;
	}

	/** @return 2 banner, 128 full screen */
	public int getAdType() {
		return adType;
	}

	public boolean isExpressMode() {
		return expressMode;
	}

	/** @return the image size to ask for: 1 ldpi, 2 mdpi, 3 hdpi and above */
	public int getPngSize() {
		return pngSize;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/** @return "province,city" from the geocoded location, null if unknown */
	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/** @return "latitude,longitude" of the last known location, null if unknown */
	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}

	public void setLatitudeAndlongitude(String latitudeAndlongitude) {
		this.latitudeAndlongitude = latitudeAndlongitude;
	}
}
