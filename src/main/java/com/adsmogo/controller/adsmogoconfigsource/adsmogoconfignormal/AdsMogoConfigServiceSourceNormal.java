/*
 * Fetches configuration from the server through AdsMogoConfigCallService, passing the timestamp of
 * the freshest config in the layout's list. A result is cached in ramConfig under app id + ad type
 * + country code and applied with refreshData, not the postConfigData call the fast variant uses.
 * A failed fetch falls back to the next source only when the list holds no data.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal;

import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.AdsMogoUtil;

/**
 * 从服务器上取配置
 * */
public class AdsMogoConfigServiceSourceNormal extends AdsMogoConfigSource {

	public AdsMogoConfigServiceSourceNormal(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		if (adsMogoLayout == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigServiceSource refreshConfig adsMogoLayout is null");
			return;
		}
		if (adsMogoLayout.configCenter == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigServiceSource refreshConfig configCenter is null");
			return;
		}
		if (adsMogoLayout.configCenter.adsMogoConfigDataList == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigServiceSource refreshConfig configList is null");
			return;
		}

		// An empty string is sent when the list is empty or its freshest entry has no Extra;
		// otherwise the service receives that entry's timestamp.
		String timeStamp = "";
		int counts = adsMogoLayout.configCenter.adsMogoConfigDataList.size();
		if (counts > 0) {
			Extra extra = adsMogoLayout.configCenter.adsMogoConfigDataList
					.getFreshConfigData(false).getExtra();
			if (extra != null) {
				timeStamp = extra.timestamp;
			}
		}
		Log.i(AdsMogoUtil.ADMOGO, "Config timeStamp is :" + timeStamp);
		AdsMogoConfigCallService adsMogoConfigCallService = new AdsMogoConfigCallService(
				adsMogoLayout, timeStamp);

		AdsMogoConfigData data = adsMogoConfigCallService.getConfigData();
		if (data != null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigCallService configData is not null");
			String appid = adsMogoLayout.configCenter.getAppid();
			int adType = adsMogoLayout.configCenter.getAdType();
			String countryCode = adsMogoLayout.configCenter.getCountryCode();
			AdsMogoConfigCenter.ramConfig.put(appid + adType + countryCode,
					data);
			adsMogoLayout.configCenter.adsMogoConfigDataList.refreshData(data);
		} else {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigCallService configData is null");
			// Entries already in the list keep serving when the server returns nothing, so only an
			// empty list triggers the fallback.
			if (adsMogoLayout.configCenter.adsMogoConfigDataList.size() <= 0) {
				nextConfigSource.refreshConfig();
			}
		}
	}
}
