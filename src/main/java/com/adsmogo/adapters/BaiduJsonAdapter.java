/*
 * Requests a banner through the Baidu AdService SDK and reports the result to the core listener.
 * handle parses AppID and AppSEC from the ration's JSON key and registers them on AdView. It then
 * builds an AdService with a random AdType and an empty RelativeLayout that it centres inside the
 * AdsMogoLayout, and caches the config's colour Extra. The SDK answers through onAdReady, which
 * fetches the AdView, applies the Extra colours and reports success, or through onAdFailed, which
 * reports failure. Every report passes through sendResult, which drops it once finish has cleared
 * the listener.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.baidu.mobads.AdService;
import com.baidu.mobads.AdType;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度广告adapter.
 * 
 * <p>
 * 处理并请求广告数据，向AdsMOGOLayout返回广告请求结果。
 * </p>
 */
public class BaiduJsonAdapter extends AdsMogoAdapter implements AdViewListener {
	/**
	 * Captured in the constructor; the callbacks check it, and handle uses it to build the
	 * container layout.
	 */
	private Activity activity;
	AdService adService;
	AdView adView;
	/**
	 * Holds the colours from the current config; handle sets it as its last step and onAdReady
	 * reads it.
	 */
	Extra extra;

	/**
	 * 构造方法.
	 * 
	 * @param adMogoLayout
	 *            广告请求context
	 * @param ration
	 *            赢利平台信息
	 * @throws JSONException
	 *             json解析异常
	 */
	public BaiduJsonAdapter(AdsMogoLayout adMogoLayout, Ration ration)
			throws JSONException {
		super(adMogoLayout, ration);
		activity = adMogoLayout.activityReference.get();
	}

	/**
	 * 随机取出广告样式.
	 * 
	 * @return 广告样式
	 */
	private AdType getRandomAdType() {
		Random ran = new Random();
		AdType[] types = AdType.values();
		// nextFloat is in [0,1), so the floored product is always a valid index; with three
		// values, 0.7 × 3 = 2.1 gives index 2.
		int idx = (int) (ran.nextFloat() * (types.length));
		return types[idx];
	}

	/**
	 * 广告点击监听方法.
	 */
	@Override
	public void onAdClick() {

	}

	/**
	 * 广告load失败监听方法.
	 * 
	 * @param message
	 *            失败信息
	 */
	@Override
	public void onAdFailed(String message) {
		Log.d(AdsMogoUtil.ADMOGO, "Baidu Fail msg is " + message);
		// Failure is reported only while the activity is live, and the view reference is dropped
		// afterwards.
		if (activity != null && !activity.isFinishing()) {
			sendResult(false, adView);
		}
		if (adView != null) {
			adView = null;
		}
	}

	/**
	 * 广告load成功并且等待加载监听方法.
	 */
	@Override
	public void onAdReady() {
		Log.d(AdsMogoUtil.ADMOGO, "Baidu AdReady");
		try {
			// The view is taken from the service only once the SDK signals that an ad is ready.
			adView = adService.requestAdView();
			// The colour components come from extra, which handle sets after creating the service.
			adView.setBackgroundColor(Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue));
			adView.setTextColor(Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue));
			Log.d(AdsMogoUtil.ADMOGO, "Baidu Success");
			if (activity != null && !activity.isFinishing()) {
				sendResult(true, adView);
			}
		} catch (Exception e) {
			Log.e(AdsMogoUtil.ADMOGO, "BaiBu AdReady fail : ", e);
			// Any error while fetching or styling the view is reported as a failure.
			sendResult(false, adView);
		}

	}

	/**
	 * 广告展示监听方法.
	 * 
	 */
	@Override
	public void onAdShow() {

	}

	/**
	 * 广告切换监听方法.
	 * 
	 */
	@Override
	public void onAdSwitch() {

	}

	/**
	 * 广告请求.
	 * 
	 * @see com.adsmogo.adapters.AdsMogoAdapter#handle()
	 */
	@Override
	public void handle() {
		/*
		 * 获取AdsMogoLayout
		 */
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			Log.w(AdsMogoUtil.ADMOGO, "adMogoLayout get fail");
			return;
		}
		/*
		 * 获取Activity
		 */
		Context context = adMogoLayout.activityReference.get();
		if (context == null) {
			Log.w(AdsMogoUtil.ADMOGO, "context get fail");
			return;
		}
		try {
			/*
			 * 获取AppID和AppSEC
			 */
			JSONObject baiduKeyObj = new JSONObject(getRation().key);
			// Both names must be present in the key JSON; a missing one throws JSONException,
			// which is caught below.
			String APP_ID = baiduKeyObj.getString("AppID");
			String APP_SEC = baiduKeyObj.getString("AppSEC");
			// Empty credentials fail the request before any SDK setup.
			if (TextUtils.isEmpty(APP_SEC) || TextUtils.isEmpty(APP_ID)) {
				sendResult(false, adView);
				return;
			}
			// Credentials are set statically on AdView before the AdService is created.
			AdView.setAppSec(APP_SEC);
			AdView.setAppSid(APP_ID);
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			android.widget.RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// The service is given relativeLayout and adViewLayoutParams to hold the ad, and calls
			// back on this adapter.
			adService = new AdService(context, getRandomAdType(),
					relativeLayout, adViewLayoutParams, this);
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// The container is attached empty and centred in the AdsMogoLayout.
			adMogoLayout.addView(relativeLayout, layoutParams);
			extra = adMogoLayout.configCenter.adsMogoConfigDataList
					.getCurConfigData().getExtra();
		} catch (JSONException e) {
			// A malformed key string or a missing field ends up here and fails the request.
			Log.e(AdsMogoUtil.ADMOGO, "get Bidu key fail", e);
			sendResult(false, adView);
		} catch (Exception e) {
			Log.e(AdsMogoUtil.ADMOGO, "create BaiduView fail", e);
			sendResult(false, adView);
		}
	}

	/**
	 * 广告点击回调方法.
	 * 
	 * @see com.adsmogo.adapters.AdsMogoAdapter#click()
	 */
	@Override
	public Ration click() {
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
		Log.d(AdsMogoUtil.ADMOGO, "BaiDu Finished");
	}

	/**
	 * 请求成功或者失败的处理
	 * 
	 * @param isSucceed
	 *            请求结果
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}

		Activity activity = adsMogoLayout.activityReference.get();
		// A result is dropped when the activity is gone or finishing, or after finish has nulled
		// the listener.
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}

		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adView, 44);
		}
	}

}
