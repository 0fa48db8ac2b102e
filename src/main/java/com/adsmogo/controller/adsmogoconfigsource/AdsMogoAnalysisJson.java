package com.adsmogo.controller.adsmogoconfigsource;

import android.util.Log;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a configuration JSON (the server's answer, the ROM copy, an object of the offline file):
 * {"extra":{"timestamp":..,"adFirst":..,...},"rations":[{"nid":..,"type":..,"weight":..,
 * "priority":..,"key":..,"testmodel":..},...]}.
 */
public class AdsMogoAnalysisJson {

	/**
	 * @param countryCode the country the config is for, kept in the data
	 * @return the config with its rations ordered by priority, or null when the JSON does not
	 *         parse or lacks "extra" or the "rations" array (or a ration its type)
	 */
	public static AdsMogoConfigData parseConfigurationString(String json, String countryCode) {
		try {
			JSONObject config = new JSONObject(json);
			// A missing or mistyped "extra" or "rations" throws, and the whole config is null.
			Extra extra = parseExtra(config.getJSONObject("extra"));
			ArrayList<Ration> rationList = parseRations(config.getJSONArray("rations"));
			Log.i(AdsMogoUtil.ADMOGO, "config parsed, rations-->" + rationList.size());
			return new AdsMogoConfigData(rationList, extra, countryCode);
		} catch (JSONException e) {
			Log.e(AdsMogoUtil.ADMOGO, "parseConfigurationString bad config", e);
			return null;
		}
	}

	/** Missing values keep Extra's defaults. */
	private static Extra parseExtra(JSONObject json) {
		Extra extra = new Extra();
		// optString turns a numeric timestamp into text.
		extra.timestamp = json.optString("timestamp", extra.timestamp);
		extra.adFirst = json.optInt("adFirst", extra.adFirst);
		extra.improveClick = json.optInt("improveClick", extra.improveClick);
		extra.locationOn = json.optInt("locationOn", extra.locationOn);
		extra.cycleTime = json.optInt("cycleTime", extra.cycleTime);
		extra.bgRed = json.optInt("bgRed", extra.bgRed);
		extra.bgGreen = json.optInt("bgGreen", extra.bgGreen);
		extra.bgBlue = json.optInt("bgBlue", extra.bgBlue);
		extra.fgRed = json.optInt("fgRed", extra.fgRed);
		extra.fgGreen = json.optInt("fgGreen", extra.fgGreen);
		extra.fgBlue = json.optInt("fgBlue", extra.fgBlue);
		extra.packageName = json.optString("packageName", extra.packageName);
		extra.SDKversion = json.optInt("SDKversion", extra.SDKversion);
		extra.version = json.optInt("version", extra.version);
		return extra;
	}

	/**
	 * The RationManager walks the rations in order looking for the next priority, so they are
	 * sorted by priority (stable: equal priorities keep the JSON's order).
	 */
	private static ArrayList<Ration> parseRations(JSONArray array) throws JSONException {
		ArrayList<Ration> rationList = new ArrayList<Ration>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Ration ration = new Ration();
			// Missing fields fall back to nid "", weight 0, priority 0, key "" and testmodel
			// false.
			ration.nid = json.optString("nid", "");
			// A missing or non-numeric type fails the whole config, not just this ration.
			ration.type = json.getInt("type");
			ration.weight = json.optInt("weight", 0);
			ration.priority = json.optInt("priority", 0);
			ration.key = json.optString("key", "");
			ration.testmodel = json.optBoolean("testmodel", false);
			rationList.add(ration);
		}
		Collections.sort(rationList, new Comparator<Ration>() {
			@Override
			public int compare(Ration a, Ration b) {
				// Ascending, so priority 1 comes before 2. Comparing instead of subtracting cannot
				// overflow on extreme values.
				return a.priority < b.priority ? -1 : (a.priority == b.priority ? 0 : 1);
			}
		});
		return rationList;
	}
}
