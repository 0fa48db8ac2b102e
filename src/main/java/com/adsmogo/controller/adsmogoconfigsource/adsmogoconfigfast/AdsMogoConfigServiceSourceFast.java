/*
 * Requests configuration from the server through AdsMogoConfigCallService, sending the timestamp
 * of the freshest config already in the layout's list. A result is cached in ramConfig under app
 * id + ad type + country code and posted to the list. When the request yields nothing, the next
 * source is tried only if the list is still empty, so data already supplied by an earlier source
 * is kept.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.AdsMogoUtil;

/**
 * 从服务器上取配置做补充数据
 * */
public class AdsMogoConfigServiceSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigServiceSourceFast(AdsMogoLayout adsMogoLayout) {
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

		// Stays empty when the list has no entries or the freshest entry has no Extra, so the
		// request then carries an empty timestamp.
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
			adsMogoLayout.configCenter.adsMogoConfigDataList
					.postConfigData(data);
		} else {

			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigCallService configData is null");
			// A size of zero means no earlier source supplied data; with one or more entries the
			// failed request is simply ignored.
			if (adsMogoLayout.configCenter.adsMogoConfigDataList.size() <= 0) {
				nextConfigSource.refreshConfig();
			}
		}
	}

}
