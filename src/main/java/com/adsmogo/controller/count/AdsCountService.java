/*
 * Sends usage statistics and ad click reports as GET requests to a randomly chosen "imp." host.
 * Each method fills a URL template from AdsMogoRequestDomain and lowercases it. It also joins key
 * fields plus an access key, passes them through AdsMogoUtilTool.convertToHex and sends the result
 * as a request header. No state is kept between calls, and each request blocks until it returns a
 * status code.
 */
package com.adsmogo.controller.count;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.GetUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * 发送统计用户用量/点击/展现的服务
 *
 */
public class AdsCountService {
 
	public void countRIB(AdsCount adCount){
		Log.i(AdsMogoUtil.ADMOGO, "countRIB start");
		if(adCount!=null){
			StringBuffer nwSb = new StringBuffer();
			HashMap<String, String> nidsAndType = adCount.getNidAndType();
			// HashMap iteration order is unspecified, so the order of the joined network ids can
			// vary between calls.
			Iterator<String> typeItera = nidsAndType.keySet().iterator();
			int index = 0;
			while(typeItera.hasNext()){
				String tempNw = nidsAndType.get(typeItera.next());
				if(!TextUtils.isEmpty(tempNw)){
					// index counts appended values, not loop passes, so skipped empty values never
					// cause a leading or doubled comma. For example, values "a", "" and "b" give
					// "a,b".
					if(index==0)
						nwSb.append(tempNw);
					else
						nwSb.append(","+tempNw);
					index++;
				}
			}
			
			String prefix = "http://imp.";
			String domain = AdsMogoRequestDomain.getSecondDomain();
			String thirdDomain = AdsMogoRequestDomain.getThirdDomains().get(new Random().nextInt(
					AdsMogoRequestDomain.getThirdDomains().size()));
			String urlTemp  = prefix+domain+thirdDomain+AdsMogoRequestDomain.urlStat;
			// Arguments are positional and must match the placeholder order in urlStat.
			urlTemp = String.format(urlTemp, 
					//appid
					adCount.getAid(),  
				//Country_Id
					adCount.getCn(),
				//uid
					adCount.getUuid(),
				//ad_type
					adCount.getAdtype(),
					adCount.getLc()==null?"":encodeInfo(adCount.getLc()),
					encodeInfo(adCount.getDev()),
				//uv
					adCount.getUv(),
				//nids
					encodeInfo(nwSb.toString()),
					adCount.getBk(),
					adCount.getV(),
				//vr
					adCount.getVr() 
			);
			// The whole URL is lowercased, including percent escapes, so "%2C" becomes "%2c".
			urlTemp = urlTemp.toLowerCase();
			
			// The signature fields are joined in a different order from the URL arguments, with vr
			// before nids. They also use the raw, unencoded lc, dev and nids values, so the
			// receiver must rebuild the string in exactly this form.
			String signaturedValue =  new StringBuilder()
			.append(adCount.getAid())
			.append(adCount.getCn())
			.append(adCount.getUuid())
			.append(adCount.getAdtype())
			.append(adCount.getLc()==null?"":adCount.getLc())
			.append(adCount.getDev())
			.append(adCount.getUv())
			.append(adCount.getVr())
			.append(nwSb.toString())
			.append(adCount.getBk())
			.append(adCount.getV())
			.toString();
			signaturedValue = signaturedValue.toLowerCase();
			String access_key = "YOUR_ACCESS_KEY"; 
			String signatured = AdsMogoUtilTool.convertToHex(signaturedValue+access_key);
			HashMap<String,String> reqHeard = new HashMap<String,String>();
			reqHeard.put("mogostat", signatured);
			
			int statusCodeByGetType = new AdsMogoNetWorkHelper().getStatusCodeByGetType(urlTemp, reqHeard);
			Log.i(AdsMogoUtil.ADMOGO, "countRIB finish code-->"+statusCodeByGetType);
		}else{
			Log.d(AdsMogoUtil.ADMOGO,"AdCount is null");
		}
	}
	
	/**
	 *发送广告点击的请求
	 * 
	 * @param adsMogoLayout  当前的AdsMogoLayout
	 * @param ration  给用户展现的广告对应的ration
	 */
	public void countClick(AdsMogoLayout adsMogoLayout,Ration ration){
		Log.i(AdsMogoUtil.ADMOGO, "countClick start");
		Context context = adsMogoLayout.activityReference.get();
		if(context==null){
			Log.e(AdsMogoUtil.ADMOGO, "countClick context is null,can not count click");
			return;
		}
		String prefix   =  "http://imp.";
		String domain = AdsMogoRequestDomain.getSecondDomain();
		String  thirdDomain = AdsMogoRequestDomain.getThirdDomains().get(new Random().nextInt(
				AdsMogoRequestDomain.getThirdDomains().size()));
		String  clickUrl  =    prefix + domain + thirdDomain + AdsMogoRequestDomain.urlClick;
		String  appid         = adsMogoLayout.configCenter.getAppid();
		int  appver			 =  294;
		String  nid            = ration.nid;
		int  typeId           = ration.type;
		String  uuid			 = GetUserInfo.getDeviceID(context);
		// Ad types other than 2 (banner, giving 1) and 128 (full screen, giving 6) keep this
		// default of 1.
		int  adId				  = 1;
		switch (adsMogoLayout.configCenter.getAdType()) {
		case 2: // 横幅广告
			adId = 1;
			break;
		case 128: // 全屏广告
			 adId = 6;
			break;
		}
		// Reads the country code from the current config data, not from the config center's own
		// country code that the audience report uses.
		String  countryCode =   adsMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getCountryCode();
		clickUrl = String.format(clickUrl, 
				appid,
				appver,
				nid,
				typeId,
				uuid,
				adId,
				countryCode,
				TextUtils.isEmpty(ration.tag)?"":ration.tag).toLowerCase();
		// The signature covers only these six fields, so appver and tag can change without
		// affecting the "c" header.
		String signaturedValue =  new StringBuilder()
		.append(countryCode)
		.append(appid)
		.append(nid)
		.append(typeId)
		.append(adId)
		.append(uuid)
		.toString();
		signaturedValue= signaturedValue.toLowerCase();
		String access_key = "YOUR_ACCESS_KEY";

		String signatured = AdsMogoUtilTool.convertToHex(signaturedValue+access_key);
		HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("c", signatured);

		int statusCodeByGetType = new AdsMogoNetWorkHelper().getStatusCodeByGetType(clickUrl, reqMap);
		Log.i(AdsMogoUtil.ADMOGO, "countClick finish code-->"+statusCodeByGetType);
	}
	
	/**
	 * Encodes as UTF-8 and keeps the unencoded value if the encoding is reported as unsupported.
	 */
	private static String encodeInfo(String value) {
		String encoded = value;
		try {
			encoded = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException ex) {
		}
		return encoded;
	}
}
