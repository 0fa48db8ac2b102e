/*
 * Plugs the cn.appmedia Banner SDK view into an AdsMogoLayout and relays its outcome to the core
 * listener. handle sets the SDK id from the ration key, adds a centred Banner and registers this
 * object as its ViewListener. The SDK then calls onReceiveAdSuccess or onReceiveAdFailed, which
 * unhook the listener and forward the Banner through sendResult. finish clears adsMogoCoreListener
 * so that any later callback is dropped.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.appmedia.ad.third.AdManager;
import cn.appmedia.ad.third.Banner;
import cn.appmedia.ad.third.ViewListener;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;

import org.json.JSONException;

/**
 * AppMedia广告adapter.
 * 
 * <p>
 * 处理并请求广告数据，向AdsMOGOLayout返回广告请求结果。
 * </p>
 */

public class AppMediaAdapter extends AdsMogoAdapter implements ViewListener {
	/**
	 * Set by handle and read by both SDK callbacks, so those callbacks assume handle has already
	 * run.
	 */
	private Activity activity;
	// AppMedia广告view
	private Banner bannerAdView;

	/**
	 * 构造方法.
	 * 
	 * @param adMogoLayout
	 *            广告请求context
	 * @param ration
	 *            推广信息
	 * @throws JSONException
	 *             json解析错误异常
	 */
	public AppMediaAdapter(AdsMogoLayout adMogoLayout, Ration ration)
			throws JSONException {
		super(adMogoLayout, ration);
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
		activity = adMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		try {
			// The SDK id comes from the ration key and is set before any Banner is built.
			AdManager.setAid(getRation().key);
			int adType = adMogoLayout.configCenter.getAdType();
			// For an ad type of 128, no Banner is created and nothing is reported from here.
			if (adType != 128) {

				bannerAdView = new Banner(activity);
				// Registering this adapter routes the SDK's success and failure callbacks to the
				// methods below.
				bannerAdView.setAdListener(this);
				android.widget.RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adMogoLayout.addView(bannerAdView, adViewLayoutParams);
			}
		} catch (Exception e) {
			// Any exception during setup is reported as a failure; bannerAdView is still null if
			// the exception came before the Banner was built.
			sendResult(false, bannerAdView);
		}
	}

	/**
	 * 广告点击处理.
	 * 
	 * @return 赢利平台信息
	 * @see com.adsmogo.adapters.AdsMogoAdapter#click()
	 */
	@Override
	public Ration click() {
		return getRation();
	}

	/**
	 * 反馈回广告请求结果.
	 * 
	 * @param isSucceed
	 *            true 广告请求成功
	 * @param adView
	 *            广告view
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}

		Activity activity = adsMogoLayout.activityReference.get();
		// A result is dropped when the activity is gone or finishing, or after finish has cleared
		// the listener.
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}

		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adView, 36);
		}
	}

	/**
	 * 结束广告请求.
	 * 
	 * @see com.adsmogo.adapters.AdsMogoAdapter#finish()
	 */
	@Override
	public void finish() {
		// With the listener cleared, sendResult ignores any callback that arrives afterwards.
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "AppMedia finished");
	}

	/**
	 * AppMedia广告请求失败.
	 * 
	 * @param adView
	 *            广告view
	 */
	@Override
	public void onReceiveAdFailed(View adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AppMedia failed");
		// Unhooking first leaves the SDK no listener to call again once this outcome is handled.
		bannerAdView.setAdListener(null);

		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			return;
		}
		// The stored Banner, not the adView argument, is what gets reported.
		sendResult(false, bannerAdView);
	}

	/**
	 * AppMedia广告请求成功.
	 * 
	 * @param adView
	 *            广告view
	 */
	@Override
	public void onReceiveAdSuccess(View adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AppMedia success");
		bannerAdView.setAdListener(null);

		if (activity.isFinishing()) {
			return;
		}
		sendResult(true, bannerAdView);
	}
}
