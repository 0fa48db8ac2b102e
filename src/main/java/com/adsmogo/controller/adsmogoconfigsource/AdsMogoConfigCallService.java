/*
 * Fetches the app's ad config over HTTP from a set of third-level domains, which are tried in a
 * random order fixed at construction. The constructor shuffles the domain list and builds a URL
 * template with a %s slot. getConfigData fills that slot for each domain through getCfgDomain and
 * sends GET requests until one returns content. Usable content is saved to storage through
 * FileReadWrite and parsed into AdsMogoConfigData.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.FileReadWrite;

import java.util.ArrayList;
import java.util.Random;

public class AdsMogoConfigCallService {

	String baseRequestUrl;
	/**
	 * Shuffled copy of the domain list; its order sets the order in which domains are tried.
	 */
	ArrayList<String> thirdDomains = new ArrayList<String>();
	String timestamp;
	AdsMogoLayout adsMogoLayout;
	public AdsMogoConfigCallService(AdsMogoLayout adsMogoLayout, String timestamp) {
		
		this.adsMogoLayout = adsMogoLayout;
		this.timestamp = timestamp;
		//生成随机列表
		ArrayList<String> thirdDomainList = (ArrayList<String>) AdsMogoRequestDomain.getThirdDomains().clone();
		Random random = new Random();
		while (thirdDomainList.size() > 0) {
			int index = random.nextInt(thirdDomainList.size());
			thirdDomains.add(thirdDomainList.remove(index));
		}

		String prefix = "http://cfg.";
		String secondDomain = AdsMogoRequestDomain
				.getSecondDomain();
		String configQuery = String.format(
				AdsMogoRequestDomain.urlConfig, adsMogoLayout.configCenter.getAppid(),
				294, adsMogoLayout.configCenter.getAdType(),
				adsMogoLayout.configCenter.getCountryCode());

		// "%s" is later replaced by the third-level domain
		baseRequestUrl = prefix + secondDomain + "%s"
				+ configQuery;
		
	}
	public AdsMogoConfigData getConfigData() {

		AdsMogoConfigData configData = null;
		if(adsMogoLayout == null){
			Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigCallService getConfigData adsMogoLayout is null");
			return configData;
		}
		
		if(adsMogoLayout.configCenter == null){
			Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigCallService getConfigData configCenter is null");
			return configData;
		}
		
		AdsMogoNetWorkHelper netWorkHelper = new AdsMogoNetWorkHelper();
		String getConfig = null;
		
		Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigCallService thirdDomains size is:"+thirdDomains.size());
		// An empty or null response moves on to the next domain; any non-empty one ends the loop.
		for (int i = 0; i < thirdDomains.size(); i++) {

			String url = getCfgDomain(i, timestamp);
			Log.i(AdsMogoUtil.ADMOGO, "getConfigData url is :"+url);
			getConfig = netWorkHelper.getContentByGetType(url);
			Log.i(AdsMogoUtil.ADMOGO, "getConfigData is :"+getConfig);
			if (!TextUtils.isEmpty(getConfig)) {// 不为null
				Log.i(AdsMogoUtil.ADMOGO, "getConfigData is not null");
				String getConfigTrim = getConfig.replace("\n", "");
				// A body of ["empty"], with newlines ignored, stops the loop and returns null
				// without trying other domains.
				boolean ifEmpty = getConfigTrim.equals("[\"empty\"]");
				if(!ifEmpty){// 不为empty
					Log.i(AdsMogoUtil.ADMOGO, "getConfigData is no Empty");
					Activity activity = adsMogoLayout.activityReference.get();
					if(activity == null){
						Log.i(AdsMogoUtil.ADMOGO, "AdsMogoConfigCallService getConfigData activity is null");
					}else{
						String appId = adsMogoLayout.configCenter.getAppid();
						int adType = adsMogoLayout.configCenter.getAdType();
						String countryCode = adsMogoLayout.configCenter.getCountryCode();
						// The raw response is saved, keyed by app id, ad type and country code;
						// the save is skipped when the activity is gone, but parsing still
						// happens.
						FileReadWrite.writeConfigRomSource(activity, appId, adType+"", countryCode,getConfig);// 写到Rom
					}
					configData = AdsMogoAnalysisJson
					.parseConfigurationString(getConfig, adsMogoLayout.configCenter.getCountryCode());
					break;
						
				}else{
					
					Log.i(AdsMogoUtil.ADMOGO, "getConfigData is Empty");
					break;
				}
			}
		}
		// Null when every domain failed, the body was ["empty"], or the layout or its config
		// center is missing.
		return configData;
	}

	private String getCfgDomain(int index, String timeStmp) {

		String cfgDomain = null;
		String currentDomain = thirdDomains.get(index);
		cfgDomain = String.format(baseRequestUrl, currentDomain);
		if ((!TextUtils.isEmpty(timeStmp))) {

			// Spaces in the timestamp are sent as %20 so the query string stays valid.
			cfgDomain += "&timestamp=" + timestamp.replace(" ", "%20");
		}
		return cfgDomain;
	}
}
