package com.adsmogo.controller.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.adsmogo.util.AdsMogoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that a promoted app was sent for install, so the install can be counted: the record
 * (extras package_name, package_time, appid, cid, uuid, country, adtype, type, actype) is kept as
 * JSON in SharedPreferences "adsmogo_count" under the package name. Stops after each record.
 */
public class CountService extends Service {

	public static final String PREFS = "adsmogo_count";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("package_name") != null) {
			String packageName = intent.getStringExtra("package_name");
			try {
				JSONObject record = new JSONObject();
				record.put("package_name", packageName);
				// A missing package_time is stored as 0.
				record.put("package_time", intent.getLongExtra("package_time", 0));
				record.put("appid", intent.getStringExtra("appid"));
				record.put("cid", intent.getStringExtra("cid"));
				record.put("uuid", intent.getStringExtra("uuid"));
				record.put("country", intent.getStringExtra("country"));
				record.put("adtype", intent.getStringExtra("adtype"));
				record.put("type", intent.getStringExtra("type"));
				record.put("actype", intent.getStringExtra("actype"));
				SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
				// One record per package: a later record for the same package replaces the earlier
				// one. commit() writes before the service stops.
				prefs.edit().putString(packageName, record.toString()).commit();
				Log.i(AdsMogoUtil.ADMOGO, "CountService recorded " + record);
			} catch (JSONException e) {
				Log.e(AdsMogoUtil.ADMOGO, "CountService record error", e);
			}
		} else {
			Log.w(AdsMogoUtil.ADMOGO, "CountService no package_name");
		}
		// stopSelf(startId) stops only when no newer start has arrived, so a record started later
		// is not cut off.
		stopSelf(startId);
		// Not sticky: the system does not restart a killed service with a null intent.
		return START_NOT_STICKY;
	}
}
