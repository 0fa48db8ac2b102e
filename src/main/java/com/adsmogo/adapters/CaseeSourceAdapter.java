/*
 * Fetches a banner from a JSON ad service over HTTP, downloads its logo image and shows it as an
 * image banner. handle schedules FetchCaseeRunnable on the layout's scheduler. That runnable calls
 * getCaseeAD (HTTP GET, JSON parse, image fetch) off the caller's thread and stores the result in
 * caseeAD. With a result, it posts DisplayCaseeADRunnable to the layout's handler, where
 * displayCaseeAD builds the view and reports success or failure. click later opens the ad's url,
 * and finish clears the listener so that late results are not reported.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.model.obj.CaseeAD;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡思广告adapter.
 * 
 * <p>
 * 处理并请求广告数据，向AdsMOGOLayout返回广告请求结果。
 * </p>
 */
public class CaseeSourceAdapter extends AdsMogoAdapter {
	// 卡思广告view
	private RelativeLayout bannerLayout;
	// 卡思广告数据对象
	private CaseeAD caseeAD;

	/**
	 * 构造方法.
	 * 
	 * @param adsMogoLayout
	 *            广告请求context
	 * @param ration
	 *            赢利平台信息
	 */
	public CaseeSourceAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		super(adsMogoLayout, ration);
	}

	/**
	 * 请求广告.
	 * 
	 * @see com.adsmogo.adapters.AdsMogoAdapter#handle()
	 */
	@Override
	public void handle() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			return;
		}
		// With zero delay, the network work starts on the scheduler's thread right away rather
		// than on the caller's thread.
		adMogoLayout.scheduler.schedule(
				new FetchCaseeRunnable(getRation(), this), 0,
				TimeUnit.SECONDS);
	}

	/**
	 * 广告点击监听方法.
	 * 
	 * @return 赢利平台信息
	 * @see com.adsmogo.adapters.AdsMogoAdapter#click()
	 */
	@Override
	public Ration click() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		// Without a fetched ad and its url there is nothing to open, so null is returned instead
		// of the ration.
		if (adMogoLayout == null || caseeAD == null
				|| caseeAD.getUrl() == null) {
			Log.d(AdsMogoUtil.ADMOGO,
					"adMogoLayout or caseeAD or caseeAD lost");
			return null;

		}
		Context context = adMogoLayout.activityReference.get();
		try {
			// The url is first handed to the in-app AdsMogoWebView under the extra name link.
			Intent intent = new Intent(context, AdsMogoWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", caseeAD.getUrl());
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			// If starting the web view activity throws, the url is opened with a plain ACTION_VIEW
			// intent instead.
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(caseeAD.getUrl());
			it.setData(content_url);
			context.startActivity(it);
		}

		return getRation();
	}

	/**
	 * 中止广告请求.
	 * 
	 * @see com.adsmogo.adapters.AdsMogoAdapter#finish()
	 */
	@Override
	public void finish() {
		adsMogoCoreListener = null;
	}

	/**
	 * 获取卡思广告信息.
	 * 
	 * @param adMogoLayout
	 *            广告view
	 * @param key
	 *            appId
	 * @return CaseeAD
	 */
	private static CaseeAD getCaseeAD(AdsMogoLayout adMogoLayout, final String key) {
		String apiUrl = "http://wap.casee.cn/mo/Mogo.ad";
		String model = "getAd";
		String appid = key;
		// The device id may be null; String.format then writes the text null into the query.
		String imei = getImei(adMogoLayout.activityReference.get());

		// The query carries the method name, the ration key as appid and the device id.
		String urlStr = String.format("%s?_m=%s&appid=%s&imei=%s", apiUrl,
				model, appid, imei);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(urlStr);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Only a 200 response is parsed; any other status falls through to return null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				// An empty body or an empty JSON object means there is no ad.
				if (jsonStr == null || jsonStr.equals("")
						|| jsonStr.equals("{}")) {
					Log.w(AdsMogoUtil.ADMOGO, "CaseeAD json is null");
					return null;
				}

				return getCaseeADByJson(jsonStr);
			}
		} catch (SocketException sex) {
			Log.e(AdsMogoUtil.ADMOGO, "getCaseeAD SocketException", sex);
		} catch (Exception ex) {
			Log.e(AdsMogoUtil.ADMOGO, "getCaseeAD", ex);
		} finally {
			// The client's connection manager is shut down on every path, including the early
			// returns.
			httpClient.getConnectionManager().shutdown();
		}
		return null;

	}

	/**
	 * 获取卡思广告数据要求的IMEI.
	 * 
	 * @param context
	 *            任意activity
	 * @return IMEI
	 */
	private static String getImei(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, such as a null context or a refused permission, yields null instead of
			// throwing.
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把加载广告的json请求响应数据转换成CaseeAD对象.
	 * 
	 * @param jsonStr
	 *            json
	 * @return CaseeAD
	 */
	private static CaseeAD getCaseeADByJson(String jsonStr) {
		CaseeAD caseeAD = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// All five fields are required: getString throws on a missing key, which is caught
			// below, and caseeAD is then still null.
			caseeAD = new CaseeAD(jsonObject.getString("adid"),
					jsonObject.getString("adurl"),
					jsonObject.getString("adname"), jsonObject.getString("url"),
					jsonObject.getString("ulogo"));

			if (caseeAD.getuLogo() == null) {
				return null;
			}
			// The logo is downloaded here on the fetch thread, so a non-null result always carries
			// a loaded drawable.
			Drawable uLogoDrawable = fetchImage(caseeAD.getuLogo());
			if (uLogoDrawable == null) {
				return null;
			}
			caseeAD.setuLogoDrawable(uLogoDrawable);

		} catch (JSONException e) {
			Log.e(AdsMogoUtil.ADMOGO, "Get CaseeAD By Json Fail", e);
		}
		return caseeAD;
	}

	/**
	 * 根据imageUrl获取Drawable.
	 * 
	 * @param src
	 *            url
	 * @return Drawable
	 */
	private static Drawable fetchImage(String src) {
		InputStream is = null;
		try {
			// The URL content is cast to a stream; a wrong content type or any I/O error is caught
			// and gives null.
			URL url = new URL(src);
			is = (InputStream) url.getContent();
			return Drawable.createFromStream(is, "src");
		} catch (Exception e) {
			Log.w(AdsMogoUtil.ADMOGO, "Unable to fetchImage(): ", e);
			return null;
		} finally {
			// The stream is closed whether or not decoding succeeded, and close errors are
			// ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 展示卡思广告.
	 */
	private void displayCaseeAD() {
		Log.d(AdsMogoUtil.ADMOGO, "will display CaseeAD");
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			return;
		}
		Activity activity = adMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		/** 取得屏幕的密度 */
		double density = AdsMogoScreenCalc.getDensity(activity);
		/** 把广告宽和高转换成这部手机支持的宽和高 */

		double adHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		// The 320 by 50 banner size is converted to pixels for this screen's density.
		double adWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);

		Log.d(AdsMogoUtil.ADMOGO, "CaseeAD type: banner");

		// Success needs both the ad and its drawable.
		if (caseeAD != null && caseeAD.getuLogoDrawable() != null) {
			ImageView caseeADImageView = new ImageView(activity);
			caseeADImageView.setImageDrawable(caseeAD.getuLogoDrawable());
			caseeADImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
					(int) adWidth, (int) adHeight);
			bannerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			bannerLayout = new RelativeLayout(activity);

			bannerLayout.addView(caseeADImageView, bannerViewParams);
			if (adsMogoCoreListener != null) {
				// Success passes the ration's type and WRAP_CONTENT sizing for the outer layout.
				adsMogoCoreListener.requestAdSuccess(bannerLayout,
						getRation().type,
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}

		} else {
			if (adsMogoCoreListener != null) {
				// bannerLayout is null here unless an earlier display already built one.
				adsMogoCoreListener.requestAdFail(bannerLayout);
			}
		}
	}

	/**
	 * 广告请求runnable.
	 * 
	 */
	private static class FetchCaseeRunnable implements Runnable {
		private Ration ration;
		/**
		 * Filled in run from the adapter's weak reference, not in the constructor.
		 */
		private AdsMogoLayout adsMogoLayout;
		private CaseeSourceAdapter caseeAdAdapter;

		/**
		 * 构造方法.
		 * 
		 * @param ration
		 *            赢利平台信息
		 * @param caseeAdAdapter
		 *            adapter
		 */
		public FetchCaseeRunnable(Ration ration, CaseeSourceAdapter caseeAdAdapter) {
			this.ration = ration;
			this.caseeAdAdapter = caseeAdAdapter;
		}

		/**
		 * run.
		 */
		@Override
		public void run() {
			adsMogoLayout = caseeAdAdapter.adMogoLayoutReference.get();
			if (adsMogoLayout == null) {
				return;
			}
			// Stored on the adapter so that displayCaseeAD and click can read it later.
			caseeAdAdapter.caseeAD = getCaseeAD(adsMogoLayout, ration.key);
			AdsMogoCore listener = caseeAdAdapter.adsMogoCoreListener;
			// A null result with a live listener reports failure at once. If the listener is null,
			// control goes to the else branch instead, and the display step finds no ad and, with
			// no listener, reports nothing.
			if (caseeAdAdapter.caseeAD == null && listener != null) {
				listener.requestAdFail(caseeAdAdapter.bannerLayout);
			} else {
				Log.d(AdsMogoUtil.ADMOGO, "CaseeAD load success");
				// Posting to the layout's handler moves view creation onto that handler's thread.
				adsMogoLayout.handler.post(new DisplayCaseeADRunnable(caseeAdAdapter));
			}
		}
	}

	/**
	 * 展示卡思广告view的runnable.
	 * 
	 */
	private static class DisplayCaseeADRunnable implements Runnable {
		CaseeSourceAdapter caseeSourceAdapter;

		/**
		 * 构造方法.
		 * 
		 * @param caseeSourceAdapter
		 *            adapter
		 */
		public DisplayCaseeADRunnable(CaseeSourceAdapter caseeSourceAdapter) {
			this.caseeSourceAdapter = caseeSourceAdapter;
		}

		/**
		 * run.
		 */
		@Override
		public void run() {
			// Runs on the handler thread that FetchCaseeRunnable posted to.
			caseeSourceAdapter.displayCaseeAD();

		}

	}

}
