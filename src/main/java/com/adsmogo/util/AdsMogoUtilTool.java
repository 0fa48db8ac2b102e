package com.adsmogo.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.encryption.SHA1;

/**
 * Helpers of the ad library: request signatures and app downloads.
 */
public class AdsMogoUtilTool {

	/**
	 * @return the SHA-1 of the UTF-8 bytes of value as lowercase hex (a request signature)
	 */
	public static String convertToHex(String value) {
		return SHA1.SHA(value);
	}

	/**
	 * Downloads a promoted app's file: starts UpdateService with the link.
	 *
	 * @param type ration type of the ad
	 * @param cid ad id
	 * @param link the file to download
	 * @param appName the app's name, the download's title
	 */
	public static void downloadAPK(int type, String cid, String link, String appName, Context context) {
		// type and cid only go into the log. The service gets just the title and the link.
		Log.i(AdsMogoUtil.ADMOGO, "downloadAPK type-->" + type + ",cid-->" + cid + ",link-->" + link);
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("mogo_title", appName);
		intent.putExtra("mogo_link", link);
		// Returns at once, and the download runs on UpdateService's own thread.
		context.startService(intent);
	}
}
