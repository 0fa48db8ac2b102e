package com.adsmogo.util;

import java.util.ArrayList;

/**
 * Where the ad library's servers are: hosts are built as prefix + second-level domain +
 * third-level domain (e.g. "http://cfg." + "adnet." + "example"), then one of the url templates
 * below, filled with String.format.
 */
public class AdsMogoRequestDomain {

	private static final String SECOND_DOMAIN = "adnet.";
	/**
	 * Shared and mutable: changing it without cloning changes the hosts for every later request.
	 */
	private static final ArrayList<String> THIRD_DOMAINS = new ArrayList<String>();
	static {
		THIRD_DOMAINS.add("example");
	}

	/** Config: appid, SDK version, ad type, country code. */
	public static final String urlConfig = "/conf?aid=%s&ver=%s&at=%s&cn=%s";
	/** Impression count: appid, country, uid, ad type, city, device, uv, nids, bk, v, vr. */
	public static final String urlStat = "/stat?aid=%s&cn=%s&uid=%s&at=%s&lc=%s&dev=%s&uv=%s&nids=%s&bk=%s&v=%s&vr=%s";
	/** Click count: appid, SDK version, nid, type, uid, ad id, country, ration tag. */
	public static final String urlClick = "/click?aid=%s&ver=%s&nid=%s&type=%s&uid=%s&adid=%s&cn=%s%s";
	/** App update: appid. */
	public static final String urlUpdate = "/update?aid=%s";
	/** Exchange ads: appid, ad type, country, uid, network. */
	public static final String urlExchange = "/exchange?aid=%s&at=%s&cn=%s&uid=%s&net=%s";
	/** Mogo ads: appid, nid, ad type, country, uid, network, random. */
	public static final String urlMogo = "/mogo?aid=%s&nid=%s&at=%s&cn=%s&uid=%s&net=%s&rnd=%s";
	/** Premium ads: appid, nid, uid, ad type, country, network. */
	public static final String urlPremium = "/premium?aid=%s&nid=%s&uid=%s&at=%s&cn=%s&net=%s";
	/** Recommended apps: appid, nid, uid, ad type, country, network. */
	public static final String urlRecommend = "/recommend?aid=%s&nid=%s&uid=%s&at=%s&cn=%s&net=%s";
	/** Custom ads: appid, nid, uid, country, ad type. */
	public static final String urlCustom = "/custom?aid=%s&nid=%s&uid=%s&cn=%s&at=%s";

	/** @return the second-level domain with its dot, "adnet." */
	public static String getSecondDomain() {
		return SECOND_DOMAIN;
	}

	/** @return the third-level domains to pick from (shared: callers clone before changing it) */
	public static ArrayList<String> getThirdDomains() {
		return THIRD_DOMAINS;
	}
}
