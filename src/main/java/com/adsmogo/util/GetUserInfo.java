package com.adsmogo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

/**
 * Facts about the device and the embedding app that go with ad requests and counts. A value that
 * the system does not give (no permission, no such service) comes back as "" (0 for numbers), so
 * callers can put it in a url as it is.
 */
public class GetUserInfo {

	/**
	 * @return the device id (the phone's IMEI; Settings.Secure.ANDROID_ID when there is none)
	 */
	public static String getDeviceID(Context context) {
		String id = getImei(context);
		// An empty IMEI (no phone, or permission refused) falls back to ANDROID_ID.
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// "" only when both the IMEI and ANDROID_ID are missing.
		return id == null ? "" : id;
	}

	/** @return the embedding app's package name */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** @return the embedding app's versionName, "" if unknown */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionName may be null when the manifest sets none, and "" keeps it url-ready.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** @return the embedding app's versionCode, 0 if unknown */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 ask for the basic fields only. The catch is required by the checked
			// exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(AdsMogoUtil.ADMOGO, "getPackageInfo fail", e);
			return null;
		}
	}

	/**
	 * @return the connection: "2" wifi, "1" mobile data (or another network), "0" none or unknown
	 */
	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo is null with no network. Both null and not connected give "0",
			// as does a missing permission (below).
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "0";
			}
			// Every type but wifi, e.g. ethernet, counts as "1".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
		} catch (SecurityException e) {
			Log.w(AdsMogoUtil.ADMOGO, "getNetworkType no permission", e);
			return "0";
		}
	}

	/** @return the mobile operator as MCC+MNC digits (e.g. "46000"), "" if none */
	public static String getOperators(Context context) {
		return getNetworkOperator(context);
	}

	/** @return the mobile country code (3 digits), "" if none */
	public static String getMccInfo(Context context) {
		String operator = getNetworkOperator(context);
		// The MCC is the first 3 digits: "46000" gives "460". Shorter text (no network) gives "".
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	/** @return the mobile network code, "" if none */
	public static String getMncInfo(Context context) {
		String operator = getNetworkOperator(context);
		// The MNC is the rest, 2 or 3 digits: "46000" gives "00". Exactly 3 digits give "".
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	private static String getNetworkOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		// Never null, so callers can call length() on it directly.
		return operator == null ? "" : operator;
	}

	/** @return the phone's IMEI, "" when there is none or it may not be read */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without the phone-state permission, and that is
			// caught below.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			Log.w(AdsMogoUtil.ADMOGO, "getImei not allowed: " + e.getMessage());
			return "";
		}
	}

	/** @return the SIM's IMSI, "" when there is none or it may not be read */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			Log.w(AdsMogoUtil.ADMOGO, "getImsi not allowed: " + e.getMessage());
			return "";
		}
	}

	/** @return the wifi MAC address ("aa:bb:..."), "" if unknown */
	public static String getIDByMAC(Context context) {
		try {
			// The application context keeps WifiManager from holding on to an Activity.
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (SecurityException e) {
			Log.w(AdsMogoUtil.ADMOGO, "getIDByMAC no permission", e);
			return "";
		}
	}

	/** @return the first IPv4 address of the device that is not loopback, "" if none */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when there are none.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.w(AdsMogoUtil.ADMOGO, "getIpAddress fail", e);
		}
		return "";
	}

	/** @return the screen size in pixels, "widthxheight" (e.g. "480x800") */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Follows the current orientation: a 480x800 portrait screen reads "800x480" in landscape.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * @return the processor's name from /proc/cpuinfo (Hardware, model name or Processor line;
	 *         else the device's first ABI), url-encoded
	 */
	public static String GetCPUInfo() {
		String cpu = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			// Stops at the first matching line with a value. ARM kernels name it Hardware or
			// Processor, x86 kernels model name.
			while (cpu == null && (line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// Lines without a colon, e.g. the blank lines between processors, are skipped.
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if ((name.equals("Hardware") || name.equals("model name") || name.equals("Processor"))
						&& value.length() > 0) {
					cpu = value;
				}
			}
		} catch (IOException e) {
			Log.w(AdsMogoUtil.ADMOGO, "GetCPUInfo read fail", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.w(AdsMogoUtil.ADMOGO, "GetCPUInfo close fail", e);
				}
			}
		}
		if (cpu == null) {
			// Used when /proc/cpuinfo is unreadable or has none of those lines, e.g. "arm64-v8a".
			cpu = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		}
		try {
			// Encoded to fit a url: "Intel(R) Atom" becomes "Intel%28R%29+Atom".
			return URLEncoder.encode(cpu, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// utf-8 is always supported in Java, so this branch only meets the checked exception.
			return cpu;
		}
	}

	/** @return the device's total memory in MB ("0" if unknown) */
	public static String getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return "0";
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Bytes to whole MB, rounded down: 3,221,225,472 bytes give "3072".
		return String.valueOf(info.totalMem / (1024 * 1024));
	}
}
