package com.adsmogo.encryption;

import android.util.Log;

import com.adsmogo.util.AdsMogoUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a text, for request signatures.
 */
public class SHA1 {

	/**
	 * @return the SHA-1 of the UTF-8 bytes of text as 40 lowercase hex digits
	 */
	public static String SHA(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// Uses MD5's hex helper, so "abc" gives "a9993e364706816aba3e25717850c26c9cd0d89d".
			return MD5.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			Log.e(AdsMogoUtil.ADMOGO, "SHA-1 not available", e);
			return null;
		}
	}
}
