package com.adsmogo.encryption;

import android.util.Log;

import com.adsmogo.util.AdsMogoUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text, for request signatures.
 */
public class MD5 {

	/**
	 * @return the MD5 of the UTF-8 bytes of text as 32 lowercase hex digits
	 */
	public static String MD5Encode(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// UTF-8 gives the same digest on every device, whatever its default charset: "abc"
			// gives "900150983cd24fb0d6963f7d28e17f72". A null text throws.
			return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			Log.e(AdsMogoUtil.ADMOGO, "MD5 not available", e);
			return null;
		}
	}

	/** Bytes as lowercase hex, two digits each. */
	static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift drops the sign bits: byte -1 (0xff) gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16));
			hex.append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
