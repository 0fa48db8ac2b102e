/*
 * Base link of a chain of config sources, and the starter that builds that chain. refreshConfig
 * here pings the network. On pingSuccess a task runs at once on the layout's scheduler: it links
 * RAM, ROM, server and offline-file sources through nextConfigSource, in fast or normal variants
 * chosen by express mode, and calls refreshConfig on the RAM source at the head. Subclasses
 * override refreshConfig to load from their own store. After the head returns, the task asks the
 * layout to load an ad if any config data has arrived, then runs AdsMogoUpDate.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigRamSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigRomSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigServiceSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigRamSourceNormal;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigRomSourceNormal;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigServiceSourceNormal;
import com.adsmogo.util.AdsMogoNetworkState;
import com.adsmogo.util.AdsMogoUpDate;
import com.adsmogo.util.AdsMogoUtil;

import java.util.concurrent.TimeUnit;

public class AdsMogoConfigSource implements AdsMogoNetworkState.PingStateDelegate {
	protected AdsMogoLayout adsMogoLayout;
	/**
	 * Source to try after this one; it stays null on the offline file source, which ends the
	 * chain.
	 */
	public AdsMogoConfigSource nextConfigSource;
	AdsMogoConfigSource configRamSourceFast;
	AdsMogoConfigSource configRomSourceFast;
	AdsMogoConfigSource configServiceSourceFast;
	AdsMogoConfigSource configSourceOfflineFile;
	AdsMogoConfigSource configRamSourceNormal;
	AdsMogoConfigSource configRomSourceNormal;
	AdsMogoConfigSource configServiceSourceNormal;

	public AdsMogoConfigSource(AdsMogoLayout adsMogoLayout) {
		
		this.adsMogoLayout = adsMogoLayout;
	}

	public void refreshConfig() {

		AdsMogoNetworkState adsMogoNetworkState = new AdsMogoNetworkState();
		// Passing this makes pingSuccess below the callback.
		adsMogoNetworkState.startPing(this);
	}

	@Override
	public void pingSuccess() {

		// Zero delay: the chain runs on the scheduler's thread rather than the caller's.
		adsMogoLayout.scheduler.schedule(new RefreshConfigRunnable(), 0,
				TimeUnit.SECONDS);
	}

	class RefreshConfigRunnable implements Runnable {

		@Override
		public void run() {

			if (adsMogoLayout == null) {
				Log.e(AdsMogoUtil.ADMOGO, "AdsMogoConfigSource refreshConfig adsMogoLayout is null");
				return;
			}
			// Both branches build a new chain on every refresh, and both end in the offline file
			// source.
			if (adsMogoLayout.configCenter.isExpressMode()) {
				Log.i(AdsMogoUtil.ADMOGO,"ad is expressModel");
				configRamSourceFast = new AdsMogoConfigRamSourceFast(adsMogoLayout);
				configRomSourceFast = new AdsMogoConfigRomSourceFast(adsMogoLayout);
				configServiceSourceFast = new AdsMogoConfigServiceSourceFast(
						adsMogoLayout);
				configSourceOfflineFile = new AdsMogoConfigSourceOfflineFile(
						adsMogoLayout);
				configRamSourceFast.nextConfigSource = configRomSourceFast;
				configRomSourceFast.nextConfigSource = configServiceSourceFast;
				configServiceSourceFast.nextConfigSource = configSourceOfflineFile;
				configRamSourceFast.refreshConfig();// The start refreshConfig.
			} else {

				Log.i(AdsMogoUtil.ADMOGO, "ad not is expressModel");
				configRamSourceNormal = new AdsMogoConfigRamSourceNormal(adsMogoLayout);
				configRomSourceNormal = new AdsMogoConfigRomSourceNormal(adsMogoLayout);
				configServiceSourceNormal = new AdsMogoConfigServiceSourceNormal(
						adsMogoLayout);
				configSourceOfflineFile = new AdsMogoConfigSourceOfflineFile(
						adsMogoLayout);
				configRamSourceNormal.nextConfigSource = configRomSourceNormal;
				configRomSourceNormal.nextConfigSource = configServiceSourceNormal;
				configServiceSourceNormal.nextConfigSource = configSourceOfflineFile;
				configRamSourceNormal.refreshConfig();// The start refreshConfig.
			}
			Log.i(AdsMogoUtil.ADMOGO, "get config ok");
			Log.i(AdsMogoUtil.ADMOGO, "configList size:"+adsMogoLayout.configCenter.adsMogoConfigDataList.size());
			//显示广告
			if(adsMogoLayout.configCenter.adsMogoConfigDataList.size() > 0){// 如果config down完
				adsMogoLayout.isReadyLoadAd();
			}
			new AdsMogoUpDate(adsMogoLayout).upDate();
		}
	}
}
