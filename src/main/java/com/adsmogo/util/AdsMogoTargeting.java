package com.adsmogo.util;

import java.util.GregorianCalendar;

/**
 * What is known of the user and the app for targeted ads (gender, birth date, postal code, app
 * name, keywords). Networks that take such facts read them here; all are unknown (null,
 * Gender.UNKNOWN).
 */
public class AdsMogoTargeting {

	/**
	 * UNKNOWN is what networks receive when the gender is not known.
	 */
	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	/**
	 * Static: one value for the whole process, read by every layout and network.
	 */
	private static Gender gender = Gender.UNKNOWN;
	private static GregorianCalendar birthDate;
	private static String postalCode;
	private static String appName;
	private static String keywords;

	public static Gender getGender() {
		return gender;
	}

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	/** @return the birth date as "yyyyMMdd", null if unknown */
	public static String getBirthday() {
		return null;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static String getAppName() {
		return appName;
	}

	/** @return words about the app's content, null if none */
	public static String getKeywords() {
		return keywords;
	}
}
