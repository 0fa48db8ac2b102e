package com.adsmogo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdListener;
import com.adchina.android.ads.AdManager;
import com.adchina.android.ads.views.AdView;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.AdsMogoUtil;

import brinovex.app.dicteasylearning2.R;

/**
 * Class implementation of the ad china interface
 * 
 *
 */
public class AdChinaAdapter extends AdsMogoAdapter implements AdListener {

	private AdView adView;
	private Activity activity;//this is a variable which is used to keep a affer the activity which is set in the layout.
	/**
	 * Lets onRefreshAd report only the first refresh after handle; handle sets it to true again
	 * before each banner start.
	 */
	private boolean firstRefresh = true;

	/**
	 * This is the construction of class
	 * @param adsMogolLayoutCore - the configuration parameters.
	 * @param ration - the ration which is used to load the AdChina Ad.
	 */
	public AdChinaAdapter(AdsMogoLayout adsMogolLayoutCore, Ration ration) {
		super(adsMogolLayoutCore,ration);
	}

	/**
	 * handle the display part of the AdChina banner
	 */
	@Override
	public void handle() {
        //get the current layout.
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		
		// The layout is held by reference and may already be gone; without it there is nowhere to
		// add the view or report to.
		if (adsMogolLayout == null) {
			//if the layout is null,then just return.
			return;
		}
        
		//get the activity
		activity = adsMogolLayout.activityReference.get();
		// Every later call needs a live activity: system services, the display size and the AdView
		// constructor.
		if (activity == null) {
			//if the activity is null,then just return.
			return;
		}
		AdManager.setDebugMode (false);
		AdManager.setLogMode (false);
		// The value -1 is passed to the SDK as the interval for requesting new images.
		AdManager.setRefershinterval(-1);// 广告请求新图片间隔
		String appName = AdsMogoTargeting.getAppName();
		// Targeting values are passed on only when present, so empty strings never reach the SDK.
		if(!TextUtils.isEmpty(appName)){
			AdManager.setAppName(appName);
		}
		String keywords = AdsMogoTargeting.getKeywords();
		
		if(!TextUtils.isEmpty(keywords)){
			AdManager.setContentTargeting(keywords);
		}
		
		String birthDay = AdsMogoTargeting.getBirthday();
		if(!TextUtils.isEmpty(birthDay)){
			AdManager.setBirthday(birthDay);
		}
		String postalCode = AdsMogoTargeting.getPostalCode();
		if(!TextUtils.isEmpty(postalCode)){
			AdManager.setPostalCode(postalCode);
		}
		
		// getLine1Number may return null or an empty string; the check below skips the number in
		// that case.
		String phoneNumber = ((TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		if(!TextUtils.isEmpty(phoneNumber)){
			AdManager.setTelephoneNumber(phoneNumber);
		}
		try {
			//get the resolution.
			Display dsp = activity.getWindowManager().getDefaultDisplay(); 
			int width = dsp.getWidth();
			int hight = dsp.getHeight();
			// The resolution is sent as width by height, e.g. a 480 by 800 display gives
			// "480x800".
			AdManager.setResolution (width+ "x" + hight);
			//get the ad type .
			int currAdType = adsMogolLayout.configCenter.getAdType();
			// Type 128 takes the full screen path; the engine must be initialised before the
			// listener is set and the ad is started.
			if(currAdType == 128){
				//initialize the adengine instance
				AdEngine.initAdEngine(activity);
				//set the loading image
				AdManager.setLoadingImg (R.drawable.btn_back_pressed);
				//set the AdListener to the current object.
				AdEngine.setAdListener (this);
				//set the color which used to display the time of the full screen ad.
				AdManager.setFullScreenTimerTextColor (Color.WHITE);
				//show the timer
				AdManager.setShowFullScreenTimer (true);
				//set the ad space id.
				AdManager.setFullScreenAdspaceId (getRation().key);
				//start to load the full screen ad
				AdEngine.getAdEngine().startFullScreenAd ();
			}else{
				//initial the listener to the current object.
				AdEngine.setAdListener (this);
				//instantiate the adview.
				adView = new AdView (activity, getRation().key, true, false);
				//set the parameters to the layout.
				RelativeLayout.LayoutParams adsMogoRelLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				//set the parameters to the layout(display at the middle position).
				adsMogoRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				// The view is added before start so the SDK draws into a view that is already in
				// the layout.
				adsMogolLayout.addView(adView, adsMogoRelLayoutParams);
				// Re-arms the first-refresh report for this banner request.
				firstRefresh =  true;
				adView.start ();
			}
		} catch (IllegalArgumentException e) {
			//interrupt the display.
			this.sendResult(false,null);
		}	

	}

	@Override
	public boolean OnRecvSms(AdView adView, String body) {
		return false;
	}

	/**
	 * the callback for the video playing failure.
	 */
	@Override
	public void onFailedToPlayVideoAd() {
		Log.d(AdsMogoUtil.ADMOGO, "AdChina onFailedToPlayVideoAd");
	}

	/**
	 * the callback function to invoked when the ad loading success.
	 * @param adView -the view which is used to load the AdChina ad. 	
	 */
	@Override
	public void onReceiveAd(AdView adView) {
		// Clears the engine listener first so later SDK callbacks no longer reach this adapter.
		Log.d(AdsMogoUtil.ADMOGO, "AdChina BannerAd success");
		AdEngine.getAdEngine();
		AdEngine.setAdListener (null);
		// activity is set only in handle; a callback arriving before handle has set it would throw
		// here.
		if (activity.isFinishing()){
			//if the activity have finished,then just return
			return;
		}
	    //invoked to process the result
		sendResult(true,adView);
	}

	/**
	 * the callback function to display the ad failure.
	 * @param adView
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AdChina onFailedToReceiveAd");
		AdEngine.getAdEngine();
		AdEngine.setAdListener (null);
		// The failure is reported before the cache is dropped, so the listener still gets the view
		// it came with.
		this.sendResult(false, adView);
		adView.destroyDrawingCache ();
		
	}

	/**
	 * the callback function to play the video ad .
	 */
	@Override
	public void onReceiveVideoAd() {
	}

	/**
	 * the callback function to invoked when playing the video ad failure.
	 */
	@Override
	public void onFailedToReceiveVideoAd() {
		Log.d(AdsMogoUtil.ADMOGO, "AdChina onFailedToReceiveVideoAd");
		AdEngine.getAdEngine();
		AdEngine.setAdListener (null);
		if (activity.isFinishing()){
			return;
		}
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		this.sendResult(false, adView);
		adView.destroyDrawingCache ();
		adView = null;
		
	}

	/**
	 * the callback function to refresh the ad.
	 * @param adView
	 */
	@Override
	public void onRefreshAd(AdView adView) {
		// Only the first refresh after handle counts as a success; later refreshes are ignored
		// until handle runs again.
		if (firstRefresh) {
			Log.d(AdsMogoUtil.ADMOGO, "AdChina onRefreshAd");
			//reset the flag.
			firstRefresh = false;
			AdEngine.getAdEngine();
			//the adListener is null
			AdEngine.setAdListener (null);
			// The flag is already cleared, so a refresh that arrives while the activity is
			// finishing is never reported.
			if (activity.isFinishing()){
				//if the activity finished,then just return.
				return;
			}
			//process the display.
			this.sendResult(true, adView);
		}		
		
	}

	@Override
	public void onFailedToRefreshAd(AdView adView) {
	}

	/**
	 * the relase sources of the AdChina view.
	 */
	@Override
	public void finish() {
		// Assumes the layout still exists; removeView is called on it with no null check.
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		adsMogolLayout.removeView(adView);
		Log.d(AdsMogoUtil.ADMOGO, "AdChina Finished");
		if(adView != null){
			adView = null;
		}
		adsMogoCoreListener = null;
		
	}

	@Override
	public void onDisplayFullScreenAd() {
	}

	/**
	 * the callback function to process the request failure for the full Screen ad.
	 */
	@Override
	public void onFailedToReceiveFullScreenAd() {
		
		Log.d(AdsMogoUtil.ADMOGO, "AdChina onFailedToReceiveFullScreenAd");
		AdEngine.getAdEngine();
		AdEngine.setAdListener (null);
		if (activity.isFinishing()){
			return;
		}
		this.sendResult(false, null);
	}

	/**
	 * the callback function to process the request success for the full Screen ad.
	 */
	@Override
	public void onReceiveFullScreenAd() {
		Log.d(AdsMogoUtil.ADMOGO, "AdChina FullScreenAd success");
		AdEngine.setAdListener (null);
		if (activity.isFinishing()){
			return;
		}
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		// The full screen ad is shown before success is reported, and only while the activity and
		// layout are still alive.
		AdEngine.getAdEngine().showFullScreenAd(null);
		this.sendResult(true, null);
		
	}

	@Override
	public void onEndFullScreenLandpage() {
		
	}

	@Override
	public void onStartFullScreenLandPage() {
		
	}

	@Override
	public Ration click() {
	
		return this.getRation();
	}


	
	/**
	 * Processing the result
	 * 
	 * @param isSucceed
	 * is succeed for getting ad;
	 */
	private void sendResult(boolean isSucceed, ViewGroup adViewTemp) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// finish clears the listener, so results that arrive after finish are dropped here.
		if(adsMogoCoreListener == null){
			return;
		}
		if(!isSucceed){
			adsMogoCoreListener.requestAdFail(adViewTemp);
		}else{
			adsMogoCoreListener.requestAdSuccess(adViewTemp,21);
		}
	}

}
