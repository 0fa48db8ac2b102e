/*
 * Requests an Adwo ad for the layout and reports the outcome to the core listener, guarded by the
 * base class request timer. handle starts the timer, then either loads a full-screen splash ad
 * through FSAdUtil when the configured ad type is 128 or builds a centered AdwoAdView banner, with
 * this object as the listener on both paths. Each result callback stops the timer, detaches itself
 * from the SDK, and reports only while the activity is not finishing and the layout and core
 * listener are still present. Successes are reported with code 33, and finish clears the core
 * listener so later callbacks report nothing.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.AdwoSplashAdActivity;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FSAd;
import com.adwo.adsdk.FSAdUtil;
import com.adwo.adsdk.SplashAdListener;

/**
 * Class used to process the adwo ad request.
 * 
 */
public class AdwoAdapter extends AdsMogoAdapter implements AdListener, SplashAdListener {

	/**
	 * Banner view, set only on the banner path; it stays null for splash requests, so a timeout
	 * there reports a null view.
	 */
	private AdwoAdView adView;
	private Activity activity;
	/**
	 * Request code passed to startActivityForResult when the splash activity is launched.
	 */
	static final int SPLASH_AD_REQUEST = 10;
	/**
	 * Splash loader, set only when the ad type is 128.
	 */
	private FSAdUtil adUtil;

	public AdwoAdapter(AdsMogoLayout adsMogolLayoutCore, Ration ration) {
		super(adsMogolLayoutCore,ration);
	}

	@Override
	public void handle() {
		// The timer starts before the null checks, so each early return below must shut it down
		// again.
		super.startTimer();
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			super.shoutdownTimer();
			return;
		}

		activity = adsMogolLayout.activityReference.get();
		if (activity == null) {
			super.shoutdownTimer();
			return;
		}
		try {
			int currAdType = adsMogolLayout.configCenter.getAdType();
			// Type 128 selects the full-screen splash path; any other value gets a banner.
			if(currAdType == 128){
				adUtil = FSAdUtil.getInstance();
				adUtil.setSplashAdListener(this);
				adUtil.loadAd(activity, getRation().key,true);
			}else{
				Extra extra = new Extra();
				// A fresh Extra is used, so the colour comes from its default field values rather
				// than from the layout's config data.
				int backgroundColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
				byte mAdwoChannelId = 3;
				AdwoAdView.setAggChannelId(mAdwoChannelId);
				adView = new AdwoAdView(activity, getRation().key, getRation().testmodel);
				adView.setBackgroundColor(backgroundColor);
				adView.setListener(this);
				RelativeLayout.LayoutParams adsMogoRelLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				adsMogoRelLayoutParams.addRule(
						RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogolLayout.addView(adView, adsMogoRelLayoutParams);
			}
		} catch (Exception e) {
			// Any setup exception fails the request with no view; the timer is stopped only when a
			// core listener is present.
			if (adsMogoCoreListener != null) {
				super.shoutdownTimer();
				adsMogoCoreListener.requestAdFail(null);
			}
		}
	}

	@Override
	public void onFailedToReceiveAd(AdwoAdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AdWo failure");
		super.shoutdownTimer();
		// Detaching first means the view no longer targets this adapter, even when the result
		// below is then dropped.
		adView.setListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		adsMogoCoreListener.requestAdFail(adView);
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdwoAdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AdWo onFailedToReceiveRefreshedAd");
		super.shoutdownTimer();
		adView.setListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		
		// A failed refresh is reported through requestAdSuccess with the same code as a received
		// ad.
		adsMogoCoreListener.requestAdSuccess(adView,33);
	}

	@Override
	public void onReceiveAd(AdwoAdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AdWo onReceiveAd");
		super.shoutdownTimer();
		adView.setListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		adsMogoCoreListener.requestAdSuccess(adView,33);
	}
	
	
	

	@Override
	public void onReceiveAd(FSAd ad) {
		// A null ad returns before the timer is stopped, leaving the timer running.
		if (ad == null) {
			return;
		}
		super.shoutdownTimer();
		Intent intent = new Intent(activity,AdwoSplashAdActivity.class);
		intent.putExtra("FSAd", ad);
		// On success the splash is started and reported with no view, as it shows over the app.
		activity.startActivityForResult(intent, SPLASH_AD_REQUEST);
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.requestAdSuccess(null, 33);
		}
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode error) {
		Log.d(AdsMogoUtil.ADMOGO, "AdWo failure, code is "+error.getErrorString());
		super.shoutdownTimer();
		adUtil.setSplashAdListener(null);
		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		adsMogoCoreListener.requestAdFail(null);
	}
	

	@Override
	public void finish() {
		// With the core listener cleared, every later callback stops at its null check and reports
		// nothing.
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "AdWo finish");
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void requestTimeOut() {
		// Unlike the other callbacks, this does not check whether the activity is finishing before
		// reporting.
		Log.d(AdsMogoUtil.ADMOGO, "AdWo failure is time out");
		super.shoutdownTimer();
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		adsMogoCoreListener.requestAdFail(adView);
	}

	@Override
	public void onFailedToReceiveAd(AdwoAdView adView, ErrorCode error) {
		Log.d(AdsMogoUtil.ADMOGO, "AdWo failure, code is "+error.getErrorString());
		super.shoutdownTimer();
		// the splash util only exists for full screen requests
		if (adUtil != null) {
			adUtil.setSplashAdListener(null);
		}
		if (activity.isFinishing()) {
			return;
		}
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		adsMogoCoreListener.requestAdFail(adView);
		
	}

}
