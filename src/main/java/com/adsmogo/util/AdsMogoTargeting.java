package com.adsmogo.util;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * What the embedding app tells about its user and itself for targeted ads (gender, birth date,
 * postal code, app name, keywords). Networks that take such facts read them here; all start
 * unknown (null, Gender.UNKNOWN).
 */
public class AdsMogoTargeting {

	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	private static Gender gender = Gender.UNKNOWN;
	private static GregorianCalendar birthDate;
	private static String postalCode;
	private static String appName;
	private static String keywords;

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender gender) {
		AdsMogoTargeting.gender = gender;
	}

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	public static void setBirthDate(GregorianCalendar birthDate) {
		AdsMogoTargeting.birthDate = birthDate;
	}

	/** @return the birth date as "yyyyMMdd", null if unknown */
	public static String getBirthday() {
		GregorianCalendar date = birthDate;
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setCalendar(date);
		return format.format(date.getTime());
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static void setPostalCode(String postalCode) {
		AdsMogoTargeting.postalCode = postalCode;
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		AdsMogoTargeting.appName = appName;
	}

	/** @return words about the app's content, null if none */
	public static String getKeywords() {
		return keywords;
	}

	public static void setKeywords(String keywords) {
		AdsMogoTargeting.keywords = keywords;
	}
}
