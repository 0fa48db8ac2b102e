/*
 * Fetches a banner ad over HTTP and shows it in a WebView. handle() reads the user agent, screen
 * density and config, then schedules RequestWeiQianRunnable. That task builds the query URL from
 * the ration key and device data, runs the GET off the caller's thread and parses the first ad
 * into the weiqian field. On success it schedules FetchWeiQianAPIAdapterRunnable, which posts
 * DisplayWeiQianRunnable to the layout handler so that displayWeiQianAD() builds the WebView
 * there. A finished page load fires the view beacon and reports success, a touch fires the click
 * beacon and opens the click URL, and failures report through sendResult(false, null).
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.encryption.SHA1;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.WeiQian;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.GetUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微贱广告适配器
 * 
 *
 */
public class WeiQianAPIAdapter extends AdsMogoAdapter {

	/**
	 * Connect and socket timeout in milliseconds, so each wait on the ad request is capped at 30
	 * seconds.
	 */
	private static final int TIMEOUT_TIME = 30000;
	/**
	 * Shared by all instances; it is set only inside GetUserAgent.run(), where getUA reads its
	 * settings.
	 */
	private static WebView webView;

	/**
	 * Has twelve %s slots, filled in order with the hashed device id, publisher id, app id,
	 * package, IP, ac, screen size, connection type, manufacturer, model, IMEI and IMSI; the
	 * 320x48 size is fixed in the query.
	 */
	private static String APIURL = "http://s2s.adwaken.cn:8090/wqs2s/getad?dev=%s&key=%s&as=%s" +
									"&pf=Android&pkg=%s&sw=320&sh=48&exm=true" +
									"&IP=%s&ac=%s&sr=%s&ct=%s&mf=%s&md=%s&imei=%s&imsi=%s";
	/**
	 * Screen density, used to turn the 320x48 banner size into the pixel width and height passed
	 * to requestAdSuccess.
	 */
	private double density;
	private double px320;
	private double px48;
	/**
	 * URL-encoded user agent; it is added as the ua parameter only when non-empty.
	 */
	private String UA = "";
	private WebView bannerView;
	/**
	 * Written by the request task and read later by displayWeiQianAD, the touch listener and
	 * BannerWebViewClient.
	 */
	private WeiQian weiqian;

	/**广告配置信息**/
	Extra extra;

	public WeiQianAPIAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public void handle() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				//				获得UserAgent
				new GetUserAgent(activity).run();
				density = AdsMogoScreenCalc.getDensity(activity);
				px48 = AdsMogoScreenCalc.convertToScreenPixels(48, density);
				px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);
				extra = adMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
				
				// Zero delay: the request starts at once on the scheduler, keeping network I/O off
				// the caller.
				adMogoLayout.scheduler.schedule(new RequestWeiQianRunnable(this, getRation()), 0,
						TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Reads the user agent from the static webView, so webView must be set first, as
	 * GetUserAgent.run() does; a null context gives an empty string.
	 */
	private static String getUA(Context context) {
		String ua = "";
		if (context == null) {
			ua = "";
		} else {
			WebSettings webSettings = webView.getSettings();
			ua = webSettings.getUserAgentString();
		}
		return ua;
	}

	/**
	 * 私有任务类，用于请求微贱广告
	 *
	 */
	private class RequestWeiQianRunnable implements Runnable {
		private WeiQianAPIAdapter weiQianAPIAdapter;
		private Ration ration;

		public RequestWeiQianRunnable(WeiQianAPIAdapter weiQianAPIAdapter,
				Ration ration) {
			this.weiQianAPIAdapter = weiQianAPIAdapter;
			this.ration = ration;
		}
		@Override
		public void run() {
			AdsMogoLayout adMogoLayout = weiQianAPIAdapter.adMogoLayoutReference.get();
			if (adMogoLayout == null) {
				Log.e(AdsMogoUtil.ADMOGO, "Request  weiQian adMogoLayout=null");
			} else {
				Activity activity = adMogoLayout.activityReference.get();
				if(activity != null){
					String AppID = "";
					String PublisherID = "";
					String url = null;
					try{
						// The ration key is a JSON object; a missing AppID or PublisherID reports
						// failure at once, before any network call.
						JSONObject jsonObject = new JSONObject(ration.key);
						AppID = jsonObject.getString("AppID");
						PublisherID = jsonObject.getString("PublisherID");
					}catch (Exception e) {
						sendResult(false,null);
						Log.e(AdsMogoUtil.ADMOGO, "WeiQian parse JSON or Stringformat err :" +e);
						return;
					}
					// The dev value is the MAC with colons removed and lowercased, then hashed, so
					// AA:BB:CC:DD:EE:FF is hashed as aabbccddeeff.
					String mac = SHA1.SHA(GetUserInfo.getIDByMAC(activity).replace(":", "").toLowerCase()) ;
					String pkg = GetUserInfo.getPackageName(activity);
					String ip = GetUserInfo.getIpAddress();
					String mcc = GetUserInfo.getMccInfo(activity);
					String mnc = GetUserInfo.getMncInfo(activity);
					String ac = "1";
					String lat = "";
					String lng = "";
					// Location arrives as "lat,lng"; for example "31.2,121.5" gives lat 31.2 and
					// lng 121.5, while a value without a second part leaves both empty, and then
					// neither is sent.
					String lls = adMogoLayout.configCenter.getLatitudeAndlongitude();
					if(lls != null && !lls.equals("")){
						String lat_str[] =lls.split(",");
						if(lat_str != null  && lat_str.length > 1){
							lat = lat_str[0];
							lng = lat_str[1];
						}
					}
					String sr = "";
					// Screen size as WIDTHxHEIGHT, for example 720x1280; it stays empty when the
					// sizes are unavailable.
					int[] wh = AdsMogoScreenCalc.getWidthAndHeight(activity);
					if(wh != null && wh.length >1){
						sr = new StringBuilder().append(wh[0]).append("x").append(wh[1]).toString();
					}
					String netWork = GetUserInfo.getNetworkType(activity);
					String ct ;
					// Network type "2" is sent as ct=1; every other value is sent as ct=2.
					if(netWork.equals("2")){
						ct = "1";
					}else{
						ct = "2";
					}
					// Manufacturer and model are URL-encoded so that spaces and other reserved
					// characters survive in the query.
					String mf = encodeInfo(Build.MANUFACTURER);
					String md = encodeInfo(Build.MODEL);
					String imei = GetUserInfo.getImei(activity);
					String imsi = GetUserInfo.getImsi(activity);
					try{
						url = String.format(APIURL, mac,PublisherID,AppID,pkg,ip,ac,sr,ct,mf,md,imei,imsi);
					}catch(Exception e){
						sendResult(false,null);
						Log.e(AdsMogoUtil.ADMOGO, "WeiQian URL Stringformat err :" +e);
					}

					// Optional parameters are appended after the fixed template, each only when it
					// is non-empty.
					if(!TextUtils.isEmpty(mcc)){
						url += "&mcc="+mcc;
					}
					if(!TextUtils.isEmpty(mnc)){
						url += "&mnc="+mnc;
					}
					if(!TextUtils.isEmpty(lat)){
						url += "&lat="+lat;
					}
					if(!TextUtils.isEmpty(lng)){
						url += "&lng="+lng;
					}
					if(!TextUtils.isEmpty(UA)){
						url += "&ua="+UA;
					}
					
					try {
						// A connect or read timeout throws into the outer catch, which reports
						// failure.
						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters,TIMEOUT_TIME);
						HttpConnectionParams.setSoTimeout(httpParameters,TIMEOUT_TIME);
						HttpClient httpClient = new DefaultHttpClient(httpParameters);
						if(!TextUtils.isEmpty(url)){
							HttpGet httpGet = new HttpGet(url);
							HttpResponse httpResponse = httpClient.execute(httpGet);
							// Only a 200 response whose body has status "ok" and a usable ad leads
							// to display; any other status logs the server's message and reports
							// failure.
							if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								String json = EntityUtils.toString(httpResponse.getEntity());
								if(TextUtils.isEmpty(json)){
									Log.e(AdsMogoUtil.ADMOGO, "WeiQian return is null");
									sendResult(false,null);
								}else{
									JSONObject jsonO = new JSONObject(json);
									String status = jsonO.getString("status");

									if(status.equals("ok")){

										// Stored on the adapter field so the later display step
										// can read it.
										weiqian = parseWeiQianJson(jsonO);
										if(weiqian != null){
											// Display is not done here: it is chained through the
											// scheduler and then posted to the layout handler.
											adMogoLayout.scheduler.schedule(
													new FetchWeiQianAPIAdapterRunnable(weiQianAPIAdapter), 
													0,
													TimeUnit.SECONDS);
										}else{
											Log.e(AdsMogoUtil.ADMOGO, "Weiqian ads is null");
											sendResult(false,null);
										}
										
									}else{
										String err = jsonO.getString("message");
										Log.e(AdsMogoUtil.ADMOGO, "WeiQian request err :"+err);
										sendResult(false,null);
									}

								}
							}else{
								Log.e(AdsMogoUtil.ADMOGO, "WeiQian request  err:StatusCode is not 200");
								sendResult(false,null);
							}

						}
					} catch (Exception e) {
						sendResult(false,null);
						Log.e(AdsMogoUtil.ADMOGO, "WeiQian request err:"+e);
					}
				}
			}
		}
	}

	/**
	 * 解析json数据为WeiQian对象
	 * @param json 接口返回的数据
	 * @return 解析出的广告，无广告、html类型或缺少字段时为null
	 */
	private WeiQian parseWeiQianJson(JSONObject json) {
		WeiQian weiQian = new WeiQian();

		try {
			// Only the first ad in the array is used, and an empty array gives null.
			JSONArray ads = json.getJSONArray("ads");
			if(ads.length() >0){
				JSONObject jo = ads.getJSONObject(0);

				String type = jo.getString("type");
				weiQian.setType(type);

				// Text ads also need a headline and a body, and a missing one throws and yields
				// null; html ads are rejected, while other types such as image keep only url and
				// beacons.
				if("text".equals(type)){
					String headline = jo.getString("headline");
					weiQian.setHeadline(headline);

					String body = jo.getString("body");
					weiQian.setBody(body);
				}else if("html".equals(type)){
					return null;
				}

				// clickUrl is optional; when it is absent, the click URL is left unset and parsing
				// goes on.
				String clickUrl = "";
				try{
					clickUrl = jo.getString("clickUrl");
				}catch (Exception e) {
					clickUrl = "";
				}
				if(clickUrl != null && !clickUrl.equals("")){
					weiQian.setClickUrl(clickUrl);
				}

				// url and beacons are required, and either one missing throws and returns null.
				String url = jo.getString("url");
				weiQian.setUrl(url);

				JSONArray beacons = jo.getJSONArray("beacons");
				int beaconCount = beacons.length();
				// Only view and click beacons are kept; if two beacons share a type, the later one
				// wins.
				for(int i=0;i<beaconCount;i++){
					JSONObject beacon = beacons.getJSONObject(i);
					String beaconType = beacon.getString("type");

					if(beaconType.equals("view")){
						String beaconsViewUrl = beacon.getString("url");
						weiQian.setBeaconsViewUrl(beaconsViewUrl);

					}else if(beaconType.equals("click")){
						String beaconsClickUrl = beacon.getString("url");
						weiQian.setBeaconsClickUrl(beaconsClickUrl);
					}
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return weiQian;
	}

	/**
	 * 
	 * 获取User Agent
	 *
	 */
	class GetUserAgent implements Runnable{
		Context context;
		public GetUserAgent(Context context){
			super();
			this.context = context;
		}
		/**
		 * Creates a throwaway WebView only to read its default user agent, then clears the static
		 * reference again.
		 */
		public void run(){
			webView = new WebView(context);
			UA = encodeInfo(WeiQianAPIAdapter.getUA(context));
			webView = null;
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient{

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}
	
	/**
	 * Runs on the scheduler and hands display over to the layout's handler, so the banner WebView
	 * is built on that handler's thread.
	 */
	private class FetchWeiQianAPIAdapterRunnable implements Runnable {
		private WeiQianAPIAdapter weiQianAPIAdapter;

		public FetchWeiQianAPIAdapterRunnable(WeiQianAPIAdapter weiQianAPIAdapter) {
			this.weiQianAPIAdapter = weiQianAPIAdapter;
		}

		public void run() {
			AdsMogoLayout adMogoLayout = weiQianAPIAdapter.adMogoLayoutReference
					.get();
			if (adMogoLayout != null) {
				adMogoLayout.handler.post(
						new DisplayWeiQianRunnable(weiQianAPIAdapter));
			}
		}
	}

	private class DisplayWeiQianRunnable implements Runnable{
		private WeiQianAPIAdapter weiQianAPIAdapter;

		public DisplayWeiQianRunnable(WeiQianAPIAdapter weiQianAPIAdapter) {
			this.weiQianAPIAdapter = weiQianAPIAdapter;
		}
		@Override
		public void run() {
			weiQianAPIAdapter.displayWeiQianAD();
		}
	}
	
	/**
	 * 显示微贱Banner广告
	 * 
	 *
	 */
	public void displayWeiQianAD(){
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if(adMogoLayout != null){
			Activity activity = adMogoLayout.activityReference.get();
			if(activity != null){
				bannerView = new WebView(activity);
				bannerView.getSettings().setJavaScriptEnabled(true);
				bannerView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				bannerView.setHorizontalScrollBarEnabled(false);
				bannerView.setVerticalScrollBarEnabled(false);
				
				// A null ad reports failure and passes no view.
				if(weiqian == null){
					sendResult(false,null);
				}else{
					String type = weiqian.getType();
					if(type != null && !type.equals("")){
						if(type.equals("text")){
							// Text ads show the url image as an icon, followed by the headline and
							// body; all three are HTML-escaped first, so characters such as < or &
							// show as text.
							String textHtml="<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" +
											"<style type='text/css'>*{padding:0px;margin:0px;}" +
											" a:link{text-decoration:none;}</style>" +
									"<div style='width:320dpx;height:48dpx; '>" +
									"<img style='width:42dpx;height:42dpx;float:left;padding:3px;' " +
									"src='%s'>" +
									"<div style='height:50dpx;' ><p>%s</" +
									"p><p>%s</p></div></div>";
							String html = String.format(textHtml, htmlEncode(weiqian.getUrl()),
									htmlEncode(weiqian.getHeadline()), htmlEncode(weiqian.getBody()));
							bannerView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
						}else if(type.equals("image")){
							// Image ads show url as a single 320x50 image.
							String imgHtml="<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" +
							"<style type='text/css'>*{padding:0px;margin:0px;} </style>" +
					"<img width='320' height='50' src='%s'></img>";
							
							String html = String.format(imgHtml, htmlEncode(weiqian.getUrl()));
							bannerView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
							
						}else{
							// Any other type loads url directly as a page.
							bannerView.loadUrl(weiqian.getUrl());
						}
						bannerView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
						// BannerWebViewClient reports success only once the page has finished
						// loading.
						bannerView.setWebViewClient(new BannerWebViewClient());
						bannerView.setWebChromeClient(new MyWebChromeClient());
						bannerView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Only a press is handled, and only for types other than html and
								// audio that have a click beacon; it fires that beacon, then opens
								// the click URL. Returning false still lets the WebView handle the
								// touch.
								if(event.getAction() == MotionEvent.ACTION_DOWN && weiqian != null){
									String type = weiqian.getType();
									if(type != null && !type.equals("")){
										if(!type.equals("html")&& !type.equals("audio")){
											String beaconsClickUrl = weiqian.getBeaconsClickUrl();
											if(beaconsClickUrl != null && !beaconsClickUrl.equals("")){
												new WeiQianCountThread(beaconsClickUrl).start();

												String webUrl = weiqian.getClickUrl();
												if(webUrl != null && !webUrl.equals("")){
													AdsMogoLayout adMogoLayout = adMogoLayoutReference.get(); 
													if (adMogoLayout != null){
														Uri uri = Uri.parse(webUrl);
														Context context = adMogoLayout.activityReference.get();
														if(context != null){
															// The scheme picks the action: tel dials, mailto
															// views, http/https opens AdsMogoWebView with the
															// link and falls back to a plain VIEW intent if that
															// fails, and sms opens a send-to intent; any other
															// scheme does nothing.
															if (webUrl.startsWith("tel:")) {
																try {
																	Intent intent = new Intent(Intent.ACTION_DIAL, uri);
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	context.startActivity(intent);
																} catch (Exception e) {
																	Log.e(AdsMogoUtil.ADMOGO,"Can't call");
																} 
															} else if (webUrl.startsWith("mailto:")) {
																try {
																	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	context.startActivity(intent);
																} catch (Exception e) {
																	Log.e(AdsMogoUtil.ADMOGO,"Can't send a mail");
																}
															} else if (webUrl.startsWith("http:") || webUrl.startsWith("https:")) {
																try {
																	Intent intent = new Intent(context,AdsMogoWebView.class);
																	Bundle bundle = new Bundle();
																	bundle.putString("link", webUrl);
																	intent.putExtras(bundle);
																	context.startActivity(intent);
																} catch (Exception e) {
																	Intent intent = new Intent();
																	intent.setAction("android.intent.action.VIEW");
																	intent.setData(Uri.parse(webUrl));
																	context.startActivity(intent);
																}
															} else if (webUrl.startsWith("sms:")) {
																try {
																	Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
																	context.startActivity(intent);
																} catch (Exception e) {
																	Log.e(AdsMogoUtil.ADMOGO,"Cannot send a message");
																}
															}
														}
													}

												}

											}
										}
									}
								}
								return false;
							}
						});

					}else{
						// A null or empty ad type reports failure.
						sendResult(false,null);
					}

				}
			}
		}
	}

	/**
	 * 
	 *微贱 上报展示与点击统计
	 *
	 */
	class WeiQianCountThread extends Thread {

		/**
		 * Sends one GET to a beacon URL on its own thread; the status code is only logged, and no
		 * retry is made.
		 */
		String url;

		public WeiQianCountThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			int statusCode = new AdsMogoNetWorkHelper().getStatusCodeByGetType(url);
			Log.d(AdsMogoUtil.ADMOGO, "weiqian sendCount statusCode >"+statusCode);
		}

	}
	
	private class BannerWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs on every finished page load: it sends the view beacon when one is present, then
			// reports success with the WebView as the ad view.
			if(weiqian != null){
				String beaconsViewUrl = weiqian.getBeaconsViewUrl();
				if(beaconsViewUrl != null && !beaconsViewUrl.equals("")){
					new WeiQianCountThread(beaconsViewUrl).start();
				}
				
			}
			sendResult(true,view);
		}

	}
	
	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {

	}
	
	/**
	 * HTML编码，null时返回null
	 * @param text 待编码的字符串
	 * @return 编码后的字符串
	 */
	private static String htmlEncode(String text){
		// Escapes HTML special characters; null passes through, and String.format then prints it
		// as "null".
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * URL-encodes the value as UTF-8; if the encoding is unsupported, the raw value is returned
	 * unchanged.
	 */
	private static String encodeInfo(String info){
		String value = info;
		try{
			value = URLEncoder.encode(info, "utf-8");
		}catch (UnsupportedEncodingException e) {
		}
		return value;
	}

	/**
	 *向上传递回调状态
	 * @param isSucceed 是否请求成功
	 * @param adView 广告视图
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView){
		// A result is reported only while the layout and the activity are still alive, the
		// activity is not finishing and a listener is set; otherwise it is dropped. Success passes
		// 56 together with the banner's pixel width and height.
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if(adsMogoLayout != null){
			Activity activity = adsMogoLayout.activityReference.get();
			if(activity != null){
				if (!activity.isFinishing()) {
					if (this.adsMogoCoreListener != null) {
						if(!isSucceed){
							this.adsMogoCoreListener.requestAdFail(adView);
						}else{
							this.adsMogoCoreListener.requestAdSuccess(adView, 56,
									(int)px320, (int)px48);
						}
					}
				}
			}
		}
	}
}
