package com.adsmogo.util;

import android.content.Context;
import android.util.Log;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The ROM copy of a configuration: the config JSON kept in the app's private files, one file per
 * appid + adType + countryCode (the same key as AdsMogoConfigCenter.ramConfig).
 */
public class FileReadWrite {

	private static String fileName(String appid, String adType, String countryCode) {
		// No separator: appid "mogo-example-app", adType "2" and country "cn" give
		// "mogo-example-app2cn".
		return appid + adType + countryCode;
	}

	/**
	 * Saves the config JSON, replacing an earlier copy.
	 */
	public static void writeConfigRomSource(Context context, String appid, String adType,
			String countryCode, String json) {
		String name = fileName(appid, adType, countryCode);
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE without append truncates, so the new JSON replaces the old file instead
			// of adding to it.
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(json.getBytes(StandardCharsets.UTF_8));
			Log.i(AdsMogoUtil.ADMOGO, "config written to rom: " + name);
		} catch (IOException e) {
			// Only logged: the caller is not told that the write failed.
			Log.e(AdsMogoUtil.ADMOGO, "writeConfigRomSource error", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(AdsMogoUtil.ADMOGO, "writeConfigRomSource close error", e);
				}
			}
		}
	}

	/**
	 * Reads the saved config.
	 *
	 * @return the parsed config, or null when there is no copy or it does not parse
	 */
	public static AdsMogoConfigData readConfigRomSource(Context context, String appid,
			String adType, String countryCode) {
		String name = fileName(appid, adType, countryCode);
		FileInputStream in = null;
		try {
			in = context.openFileInput(name);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// The whole file is read before decoding, so a UTF-8 character split across two buffer
			// reads is not broken.
			while ((count = in.read(buffer)) != -1) {
				content.write(buffer, 0, count);
			}
			// countryCode is passed on with the text so the parsed config carries the country it
			// was stored for.
			return AdsMogoAnalysisJson.parseConfigurationString(
					new String(content.toByteArray(), StandardCharsets.UTF_8), countryCode);
		} catch (FileNotFoundException e) {
			// No saved copy is expected on first use, so this is logged as info and null is
			// returned.
			Log.i(AdsMogoUtil.ADMOGO, "no config in rom: " + name);
		} catch (IOException e) {
			Log.e(AdsMogoUtil.ADMOGO, "readConfigRomSource error", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(AdsMogoUtil.ADMOGO, "readConfigRomSource close error", e);
				}
			}
		}
		return null;
	}
}
