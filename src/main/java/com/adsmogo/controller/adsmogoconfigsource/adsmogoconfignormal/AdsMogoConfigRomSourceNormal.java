/*
 * Reads configuration saved on the device for the current app id, ad type and country code. A hit
 * is posted to the layout's list and cached in ramConfig, and the next source is then called
 * anyway on the same thread, so a later source can replace the device copy. A miss goes straight
 * to the next source. Nothing is posted or cached when no next source is set.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import android.app.Activity;
import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.FileReadWrite;

/**
 * 从本地上取配置数据
 */
public class AdsMogoConfigRomSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigRomSourceNormal(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		if (adsMogoLayout == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceNormal refreshConfig adsMogoLayout is null");
			return;
		}
		if (adsMogoLayout.configCenter == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceNormal refreshConfig configCenter is null");
			return;
		}
		if (adsMogoLayout.configCenter.adsMogoConfigDataList == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceNormal refreshConfig configList is null");
			return;
		}
		// Without an Activity the file cannot be read, so the refresh stops and no later source is
		// called.
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceNormal refreshConfig activity is null");
			return;
		}
		String appid = adsMogoLayout.configCenter.getAppid();
		int adType = adsMogoLayout.configCenter.getAdType();
		String countryCode = adsMogoLayout.configCenter.getCountryCode();
		AdsMogoConfigData data = FileReadWrite.readConfigRomSource(activity,
				appid, adType + "", countryCode);

		if (nextConfigSource != null) {
			if (data == null) {
				Log.i(AdsMogoUtil.ADMOGO, "rom is null");
				nextConfigSource.refreshConfig();
			} else {

				Log.i(AdsMogoUtil.ADMOGO, "rom is no null");
				adsMogoLayout.configCenter.adsMogoConfigDataList.postConfigData(data);
				AdsMogoConfigCenter.ramConfig
						.put(appid + adType + countryCode, data);
				// Calling on after a hit is what separates this from the fast variant, which
				// defers the next source to the scheduler.
				nextConfigSource.refreshConfig();
			}
		}
	}
}
