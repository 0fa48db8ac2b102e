/*
 * Reads configuration saved on the device for the current app id, ad type and country code. On a
 * hit it posts the data to the layout's list and caches it in ramConfig under the joined key. It
 * then schedules a zero-delay task on the layout's scheduler that calls the next source, so the
 * next source runs as a separate task after the saved data is already posted. On a miss the next
 * source runs directly on the calling thread.
 */
package com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast;

import android.app.Activity;
import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.FileReadWrite;

import java.util.concurrent.TimeUnit;

/**
 * Local cache
 */
public class AdsMogoConfigRomSourceFast extends AdsMogoConfigSource {

	public AdsMogoConfigRomSourceFast(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		if (adsMogoLayout == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		if (adsMogoLayout.configCenter == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceFast refreshConfig configCenter is null");
			return;
		}
		if (adsMogoLayout.configCenter.adsMogoConfigDataList == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
			return;
		}
		// Reading needs an Activity, so when the reference yields none the refresh ends without
		// consulting any further source.
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		String appid = adsMogoLayout.configCenter.getAppid();
		int adType = adsMogoLayout.configCenter.getAdType();
		String countryCode = adsMogoLayout.configCenter.getCountryCode();
		AdsMogoConfigData data = FileReadWrite.readConfigRomSource(activity,
				appid, adType + "", countryCode);

		if (data == null) {
			Log.i(AdsMogoUtil.ADMOGO, "rom is null");
			if (nextConfigSource != null) {
				nextConfigSource.refreshConfig();
			}
		} else {
			Log.i(AdsMogoUtil.ADMOGO, "rom not is null");
			adsMogoLayout.configCenter.adsMogoConfigDataList
					.postConfigData(data);
			// Caching under the same key the RAM sources read lets a later RAM lookup hit without
			// another file read.
			AdsMogoConfigCenter.ramConfig.put(appid + adType + countryCode,
					data);

			if (adsMogoLayout != null) {
					adsMogoLayout.scheduler
							.schedule(new ConfigCallServiceRunnable(data
									.getExtra().timestamp, this), 0,
									TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Task holding the cached config's timestamp and the owning source; when run, it calls that
	 * source's next link if one is still set at that moment.
	 */
	class ConfigCallServiceRunnable implements Runnable {

		String timeStmp;// 配置时间戳
		AdsMogoConfigRomSourceFast adsMogoConfigRomSourceFast;

		public ConfigCallServiceRunnable(String timeStmp,
				AdsMogoConfigRomSourceFast adsMogoConfigRomSourceFast) {
			this.timeStmp = timeStmp;
			this.adsMogoConfigRomSourceFast = adsMogoConfigRomSourceFast;
		}

		public void run() {
			Log.i(AdsMogoUtil.ADMOGO, "Runnable call service");
			if (adsMogoConfigRomSourceFast.nextConfigSource != null) {
				adsMogoConfigRomSourceFast.nextConfigSource.refreshConfig();
			}
		}
	}
}
