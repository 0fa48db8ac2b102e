/*
 * Last source in the config chain: reads a JSON config bundled in the app's assets as the app id
 * followed by .config. The file holds sections keyed fullscreen_cn, fullscreen_en, banner_cn and
 * banner_en. refreshConfig reads the file whole through convertStreamToString.
 * parseOfflineConfigurationString then picks the section for the current ad type and country,
 * parses it, caches it in the shared RAM map, posts it to the config center's list and writes it
 * to storage. Unlike the base class, this source does not ping first, and it has no next source.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.FileReadWrite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsMogoConfigSourceOfflineFile extends AdsMogoConfigSource {

	public AdsMogoConfigSourceOfflineFile(AdsMogoLayout adsMogoLayout) {

		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		InputStream is = null;
		String appid = null;
		int adType;
		try {
			Log.v(AdsMogoUtil.ADMOGO, "read Offline File");
			if(adsMogoLayout == null){
				Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigSourceOfflineFile refreshConfig adsMogoLayout is null");
				return ;
			}
			
			Activity activity = adsMogoLayout.activityReference.get();
			if(activity == null){
				Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigSourceOfflineFile refreshConfig activity is null");
				return ;
			}
			
			if(adsMogoLayout.configCenter == null){
				Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigSourceOfflineFile refreshConfig configCenter is null");
				return ;
			}
			
			appid = adsMogoLayout.configCenter.getAppid();
			adType = adsMogoLayout.configCenter.getAdType();
			is = activity.getAssets().open(appid+".config");
			// convertStreamToString closes the stream.
			String convertStringConfig = convertStreamToString(is);
			parseOfflineConfigurationString(convertStringConfig, adType, appid);
		} catch (IOException e) {

			Log.v(AdsMogoUtil.ADMOGO, "No Offline File");
		}

	}

	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder config = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets its newline back, so the result ends with one.
				config.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e(AdsMogoUtil.ADMOGO,
					"Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(AdsMogoUtil.ADMOGO,
						"Caught IOException in convertStreamToString()", e);
				// Returning from finally replaces the normal return, so a close error yields null
				// even after a full read.
				return null;
			}
		}
		return config.toString();
	}

	private void parseOfflineConfigurationString(String config, int adType, String appId) {
		JSONObject json;
		String countryCode;
		try {
			json = new JSONObject(config);
			countryCode = adsMogoLayout.configCenter.getCountryCode();
			// Ad type 128 takes the fullscreen section and any other type takes the banner one;
			// country cn, in any letter case, takes _cn and every other country _en. A missing key
			// throws JSONException, and nothing is stored.
			if(adType == 128){
				if (countryCode.equalsIgnoreCase("cn")) {
					json = json.getJSONObject("fullscreen_cn");
				}else{
					json = json.getJSONObject("fullscreen_en");
				}
			}else{
				if (countryCode.equalsIgnoreCase("cn")) {
					json = json.getJSONObject("banner_cn");
				} else {
					json = json.getJSONObject("banner_en");
				}
			}
			
			if (!TextUtils.isEmpty(json.toString())) {
				AdsMogoConfigData newConfig = AdsMogoAnalysisJson.parseConfigurationString(
						json.toString(), countryCode);
				if (newConfig != null) {

					// The key joins app id, ad type and country as text: app abc, type 128 and cn
					// give abc128cn.
					AdsMogoConfigCenter.ramConfig.put(
							appId + adType + countryCode, newConfig);
					adsMogoLayout.configCenter.adsMogoConfigDataList.postConfigData(newConfig);
				}

				Activity activity = adsMogoLayout.activityReference.get();
				if(activity == null){
					Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigCallService getConfigData activity is null");
					return ;
				}
				
				// Only the chosen section is saved, keyed by the same parts as the server fetch,
				// and it is saved even when parsing returned null.
				FileReadWrite.writeConfigRomSource(activity, appId, adType+"", countryCode,json.toString());
			}
		} catch (JSONException e) {
			Log.e(AdsMogoUtil.ADMOGO, "Unable to parse response from JSON. This may or may not be fatal.", e);
		} catch (NullPointerException e) {
			Log.e(AdsMogoUtil.ADMOGO, "Unable to parse response from JSON. This may or may not be fatal.", e);
		}
	}
}
