/*
 * Looks up configuration in the shared in-memory map AdsMogoConfigCenter.ramConfig and hands a hit
 * to the layout's config data list; a miss delegates to nextConfigSource. The key joins app id, ad
 * type and country code, so app id "a1", type 2 and country "CN" give the key "a12CN".
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.AdsMogoUtil;

/**
 * 从内存中获取配置数据
 * */
public class AdsMogoConfigRamSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigRamSourceFast(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		if (adsMogoLayout == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRamSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		if (adsMogoLayout.configCenter == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRamSourceFast refreshConfig adsMogoLayout.configCenter is null");
			return;
		}

		AdsMogoConfigData data = null;
		int size = AdsMogoConfigCenter.ramConfig.size();
		// An empty map skips the key lookup, which leaves data null so control falls through to
		// the next source.
		if (size > 0) {
			Log.i(AdsMogoUtil.ADMOGO, "ramConfig size > 0");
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
			Log.i(AdsMogoUtil.ADMOGO, "ram is not null");
			if (adsMogoLayout.configCenter.adsMogoConfigDataList != null) {
				adsMogoLayout.configCenter.adsMogoConfigDataList
						.postConfigData(data);
				// Clearing the link means later refreshConfig calls on this object stop here and
				// never reach further sources.
				nextConfigSource = null;
			}
		}
	}
}
