package com.adsmogo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Checks around promoted apps: whether one is installed already, and which one was promoted
 * (downloaded) last.
 */
public class RepeatCheck {

	private static final String PREFS = "adsmogo_repeat";
	private static final String KEY_CUR_PACKAGE = "cur_package_name";

	/** @return true when the package is installed on the device */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only whether the package exists matters, hence flags 0. An unknown name throws
			// rather than returning a value.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Records packageName as the current promoted app.
	 *
	 * @return true when it was the recorded one already
	 */
	public static boolean isAppRepeated(Context context, String packageName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A null packageName throws here. Nothing stored yet reads as null, which never equals a
		// name, so the first call returns false.
		boolean repeated = packageName.equals(prefs.getString(KEY_CUR_PACKAGE, null));
		// The name is stored even when it repeats. commit writes before the result is returned, so
		// the next call already sees this name.
		prefs.edit().putString(KEY_CUR_PACKAGE, packageName).commit();
		Log.i(AdsMogoUtil.ADMOGO, "current promoted package-->" + packageName + ",repeated-->" + repeated);
		return repeated;
	}
}
