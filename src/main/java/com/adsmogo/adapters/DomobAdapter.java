/*
 * Shows a Domob SDK banner inside an AdsMogoLayout and relays its result to the core listener.
 * handle builds a DomobAdView sized 320x50 from the ration key, applies targeting data and the
 * configured background colour, centres it in the layout and only then starts the request. The SDK
 * reports back through onReceivedFreshAd or onFailedToReceiveFreshAd. Each one unhooks the
 * listener and forwards the view, unless the activity is finishing or finish has cleared
 * adsMogoCoreListener.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.AdsMogoUtil;

import java.util.GregorianCalendar;

/**
 * DomobAdapter.
 * 
 * <p>
 * 处理请求并抽取domob广告数据,设置广告view, 向adsMogoLayout请求结果返回.
 * </p>
 */
public class DomobAdapter extends AdsMogoAdapter implements DomobAdListener {
	/**
	 * Set by handle and read by the fetch callbacks, which assume handle has already run.
	 */
	private Activity activity;
	// domob广告view
	private DomobAdView adView;

	/**
	 * 构造方法.
	 * 
	 * @param adMogoLayout
	 *            广告请求context
	 * @param ration
	 *            赢利平台信息
	 */
	public DomobAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	/**
	 * 请求DomobAdView.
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
		// 获取背景颜色
		Extra extra = adMogoLayout.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra();
		// The background colour is built from the current config's Extra components.
		int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		// 创建广告view
		adView = new DomobAdView(activity, getRation().key, "320x50");
		// 设置监听
		adView.setOnAdListener(this);
		// 设置性别
		AdsMogoTargeting.Gender sex = AdsMogoTargeting.getGender();
		// Only FEMALE and MALE set a gender; any other value leaves it unset.
		if (sex == AdsMogoTargeting.Gender.FEMALE) {
			adView.setUserGender("female");
		} else if (sex == AdsMogoTargeting.Gender.MALE) {
			adView.setUserGender("male");
		}
		// 设置出生日期
		GregorianCalendar birthDate = AdsMogoTargeting.getBirthDate();
		if (birthDate != null) {
			// The birth date is passed as the text of GregorianCalendar.toString().
			adView.setUserBirthdayStr(birthDate.toString());
		}
		// 设置邮政编码
		String postalCode = AdsMogoTargeting.getPostalCode();
		// Null or empty postal codes are skipped.
		if (!TextUtils.isEmpty(postalCode)) {
			adView.setUserPostcode(postalCode);
		}
		adView.setBackgroundColor(bgColor);
		android.widget.RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// The view is attached to the layout before the request is started below.
		adMogoLayout.addView(adView, adViewLayoutParams);
		Log.i(AdsMogoUtil.ADMOGO, "adViewRequest");
		adView.requestAdForAggregationPlatform();
	}

	/**
	 * domob广告请求失败监听.
	 * 
	 * @see cn.domob.android.ads.DomobAdListener#onFailedToReceiveFreshAd(cn.domob.android.ads.DomobAdView)
	 */
	@Override
	public void onFailedToReceiveFreshAd(DomobAdView domobAdView) {
		Log.d(AdsMogoUtil.ADMOGO, "Domob Failed");
		// Unhooking the listener leaves the SDK no callback for any later outcome of this view.
		domobAdView.setOnAdListener(null);

		// A finishing activity suppresses the report.
		if (activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.requestAdFail(domobAdView);
		}
	}

	/**
	 * domob广告请求成功监听.
	 * 
	 * @see cn.domob.android.ads.DomobAdListener#onReceivedFreshAd(cn.domob.android.ads.DomobAdView)
	 */
	@Override
	public void onReceivedFreshAd(DomobAdView domobAdView) {
		Log.d(AdsMogoUtil.ADMOGO, "Domob Success");
		domobAdView.setOnAdListener(null);

		if (activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.requestAdSuccess(domobAdView, 29);
		}
	}

	/**
	 * 中断广告请求释放资源.
	 * 
	 * @see com.adsmogo.adapters.AdsMogoAdapter#finish()
	 */
	@Override
	public void finish() {
		// Dropping the view reference and the listener means later callbacks report nothing.
		if (adView != null) {
			adView = null;
		}
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "Domob Finished");
	}

	/**
	 * domob广告落地页关闭.
	 */
	@Override
	public void onLandingPageClose() {
		Log.d(AdsMogoUtil.ADMOGO, "Domob LandingPageClose");

	}

	/**
	 * domob广告落地页打开.
	 */
	@Override
	public void onLandingPageOpening() {
		Log.d(AdsMogoUtil.ADMOGO, "Domob LandingPageOpening");

	}

	/**
	 * 广告点击.
	 * 
	 * @see com.adsmogo.adapters.AdsMogoAdapter#click()
	 */
	@Override
	public Ration click() {
		return getRation();
	}
}
