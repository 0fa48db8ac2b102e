package com.adsmogo.util;

/**
 * Constants shared by the ad library.
 */
public class AdsMogoUtil {
	/** Log tag of the ad library. */
	public static final String ADMOGO = "AdsMOGO SDK";
}
