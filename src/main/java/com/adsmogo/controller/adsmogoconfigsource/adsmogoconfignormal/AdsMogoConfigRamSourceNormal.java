/*
 * Looks up configuration in the shared ramConfig map by app id + ad type + country code and posts
 * a hit to the layout's config data list. A miss, including an empty map, passes control to
 * nextConfigSource.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.AdsMogoUtil;

/**
 * 从内存中获取配置数据
 */
public class AdsMogoConfigRamSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigRamSourceNormal(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		if (adsMogoLayout == null || adsMogoLayout.configCenter == null) {
			return;
		}
		AdsMogoConfigData data = null;
		int size = AdsMogoConfigCenter.ramConfig.size();
		if (size > 0) {
			String appid = adsMogoLayout.configCenter.getAppid();
			int adType = adsMogoLayout.configCenter.getAdType();
			String countryCode = adsMogoLayout.configCenter.getCountryCode();
			data = AdsMogoConfigCenter.ramConfig.get(appid + adType
					+ countryCode);
		}
		if (data == null) {
			Log.i(AdsMogoUtil.ADMOGO, "ram is null");
			if (nextConfigSource != null) {
				nextConfigSource.refreshConfig();
			}
		} else {
			// Unlike the fast variant, the next-source link is kept after a hit, so each call
			// repeats the lookup and a hit never reaches further sources.
			Log.i(AdsMogoUtil.ADMOGO, "ram is no null");
			if (adsMogoLayout.configCenter.adsMogoConfigDataList != null) {
				adsMogoLayout.configCenter.adsMogoConfigDataList
						.postConfigData(data);
			}
		}
	}
}
